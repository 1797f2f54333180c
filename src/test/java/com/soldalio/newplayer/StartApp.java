/*
 * Runs the app's launch path as one JUnit method so its screen can be inspected without a device.
 * The splash activity loads AppConfig first. Its ready or failed flag ends the first wait, and the
 * Intent it recorded is then replayed into MainActivity. Once MainActivity's loading flag clears,
 * the decor view is laid out again at its own size, read back row by row and drawn into a bitmap.
 * The server is stopped in finally, so a failed wait or a thrown error does not leave it bound.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.core.AppConfig;
import app.core.ServerViewHolder;
import stub.ApiServer;

/**
 * The start, not a test: Robolectric plays the device. Starts the stand-in server, launches the
 * app from SplashActivity, waits for the main screen's server list, prints what the screen shows
 * and saves it as target/main-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = serve(data());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Either flag ends the wait; a failed load is told apart below only by there being no
            // started activity.
            waitFor(() -> AppConfig.ready || AppConfig.failed);
            // Robolectric does not launch started activities itself. The shadow only records the
            // Intent, so it is taken here and passed to buildActivity, which gives MainActivity
            // the same extras.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) throw new AssertionError("The configuration did not load");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            waitFor(() -> !main.loading);
            View root = main.getWindow().getDecorView();
            // Measures and lays out again with EXACTLY specs at the size the setup pass gave, so
            // children have positions before they are read or drawn; the bitmap below gets this
            // same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            System.out.println("Title: " + main.getSupportActionBar().getTitle());
            // Only child views the RecyclerView currently holds are visited, so rows outside its
            // laid-out area are not printed.
            for (int i = 0; i < main.gridView.getChildCount(); i++) {
                ServerViewHolder row = (ServerViewHolder) main.gridView.getChildViewHolder(main.gridView.getChildAt(i));
                System.out.println("Row: " + row.serverCodeView.getText() + " | " + row.labelView.getText());
            }
            if (main.stateContainer.getVisibility() == View.VISIBLE) {
                System.out.println("State: " + ((TextView) main.stateTitle).getText() + " - " + main.stateMessage.getText());
            }
            // Four bytes per pixel; the class's NATIVE graphics mode is what lets draw produce
            // real pixels.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // The path is relative to the working directory, so target must already exist there;
            // for PNG the quality value of 100 is ignored.
            try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Screen saved to target/main-screen.png");
        } finally {
            server.stop();
        }
    }
}
