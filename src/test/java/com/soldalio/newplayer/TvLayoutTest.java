/*
 * Checks that a television configuration scales the main screen, draws a moving focus frame and
 * widens the support dialog, while the default phone configuration does none of this. Each test
 * starts the server, opens MainActivity with startMain and calls rows before checking. The @After
 * method stops whatever server the test created, even when an assertion has failed.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TvLayoutTest {
    /**
     * Kept in a field rather than a local so stopServer can reach it after a failure; it stays
     * null if a test fails before serve returns.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void televisionScalesTheScreenMovesTheFocusFrameAndWidensTheSupportDialog() throws Exception {
        server = serve(data());
        MainActivity main = startMain();
        rows(main);
        // 1920x1080 pixels against the 960x540 reference: everything is scaled twice.
        assertEquals(108, main.findViewById(R.id.toolbar).getLayoutParams().height);
        View first = main.gridView.getChildAt(0);
        View second = main.gridView.getChildAt(1);
        assertEquals(152, first.getMinimumHeight());
        assertTrue(first.getBackground() instanceof RippleDrawable);

        // requestFocus must return true, or the row is not focusable and the frame check below
        // would test nothing.
        assertTrue(first.requestFocus());
        assertEquals(bounds(first), main.gridView.focusBounds);
        assertTrue(second.requestFocus());
        // Time is advanced by 1000 before the frame is expected on the second row, so moving the
        // frame may take time.
        advance(1_000);
        assertEquals(bounds(second), main.gridView.focusBounds);
        assertEquals(bounds(second), main.gridView.focusDrawable.getBounds());

        clickMenuItem(main, R.id.reload);
        waitFor(() -> main.dialog != null);
        // 1728 is 0.9 of the 1920-pixel width.
        assertEquals(1728, main.dialog.getWindow().getAttributes().width);
    }

    @Test
    public void phoneKeepsItsOwnLayout() throws Exception {
        server = serve(data());
        MainActivity main = startMain();
        rows(main);
        // The phone side asserts only inequality, so any toolbar height other than the scaled 54
        // passes, and likewise any dialog width other than 90% of the screen.
        assertNotEquals(ui.ThemeUtils.scalerFor(main).scaled(54), main.findViewById(R.id.toolbar).getLayoutParams().height);
        assertFalse(main.gridView.getChildAt(0).getBackground() instanceof RippleDrawable);
        clickMenuItem(main, R.id.reload);
        waitFor(() -> main.dialog != null);
        assertNotEquals(Math.round(main.getResources().getDisplayMetrics().widthPixels * 0.9f),
                main.dialog.getWindow().getAttributes().width);
    }

    /**
     * Frame in the parent's coordinates, which is what focusBounds and the drawable's bounds are
     * compared against.
     */
    private static Rect bounds(View row) {
        return new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
    }
}
