/*
 * Helpers that let each test run the app against a local stub ApiServer. data() loads its JSON,
 * and serve() starts it, points ApiClient at it and wipes AppConfig's static flags and listeners.
 * startMain() then builds MainActivity and waits for it. Tests drive asynchronous work through
 * waitFor() and advance(), which pump Robolectric's main looper, and read the grid back through
 * rows(). AppConfig's state is static and shared by all tests, so each test calls serve() before
 * starting an activity and no flags carry over from earlier tests.
 */
package com.soldalio.newplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import app.core.ServerViewHolder;
import image.LoaderProvider;
import network.ApiClient;
import stub.ApiServer;

/** Plays the host's part for the tests: the stand-in server, the app's start-up provider and the clock. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The stand-in's data file, to be changed by a test before it starts a server. */
    public static JsonObject data() throws IOException {
        return ApiServer.readData(Paths.get("stubs/server-data.json"));
    }

    /** Starts a stand-in with this data, points the app at it, and resets the app's static state. */
    public static ApiServer serve(JsonObject data) throws IOException {
        ApiServer server = ApiServer.start(0, data);
        System.setProperty(ApiClient.ENDPOINT_PROPERTY, server.endpoint());
        resetApp();
        return server;
    }

    public static void resetApp() {
        // Without these resets, a ready or failed flag or a listener left by an earlier test would
        // let startMain return before this test's configuration loads.
        AppConfig.ready = false;
        AppConfig.loading = false;
        AppConfig.failed = false;
        AppConfig.readyListeners.clear();
        // Creates and attaches LoaderProvider the way the app's start-up does.
        Robolectric.setupContentProvider(LoaderProvider.class);
        // Each test has its own cache folder, while FileProvider keeps the first one it saw.
        try {
            // Reads a private static map by reflection; if the field is missing, the
            // AssertionError fails the test instead of leaving a stale cache folder in use.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 s (20_000_000_000 ns), measured in real time.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Runs whatever replies other threads have posted to the main looper; the 10 ms sleep
            // gives those threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs the work it posted; with a condition of
        // true, waitFor does only this idle, which tests use to flush pending main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on, running what falls due. */
    public static void advance(long millis) {
        // Moves the looper's clock forward and runs every message due within that span; for
        // example, advance(10_500) passes a 10 s countdown with half a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Elapsed realtime on Robolectric's clock, which advance() and ShadowSystemClock move.
     */
    public static long now() {
        return android.os.SystemClock.elapsedRealtime();
    }

    /** Starts the main screen as the splash does and waits for its server list. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for either outcome, so a failed load also returns and tests can check the error
        // state.
        waitFor(() -> !main.loading && (AppConfig.ready || AppConfig.failed));
        return main;
    }

    /** Each row on screen as "CODE|label". */
    public static List<String> rows(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Measuring and laying out the window at its own size makes the grid create its child
        // rows; only rows laid out on screen are returned.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < main.gridView.getChildCount(); i++) {
            // Child views are read in layout order, so the list follows the on-screen order.
            ServerViewHolder row = (ServerViewHolder) main.gridView.getChildViewHolder(main.gridView.getChildAt(i));
            rows.add(row.serverCodeView.getText() + "|" + row.labelView.getText());
        }
        return rows;
    }

    /**
     * Invokes the menu item's action as a tap would, without needing the toolbar drawn.
     */
    public static void clickMenuItem(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }
}
