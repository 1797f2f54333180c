/*
 * Checks the main screen's server grid and its load states against the stub server. It covers the
 * rows shown, the code derived from each label, the error, empty and retry states, and the refresh
 * countdown in the toolbar. Countdowns are driven either through advance(), which moves the
 * looper's clock, or through leave(), which sets the clock against retryDeadline.expiresAt. Each
 * check of the refresh item follows a call to updateRefreshCountdown.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;

import app.core.ApiCallback;
import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void gridShowsEachServerWithCodeAndLabel() throws Exception {
        server = serve(data());
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.gridView.getVisibility());
        assertEquals(View.GONE, main.stateContainer.getVisibility());
        // Rows follow the order of the server data, each shown as code and label.
        assertEquals(Arrays.asList("EU01|Europe", "US22|North America", "ASIA|Asia Pacific", "LA07|Latin America"), rows(main));
    }

    @Test
    public void serverCodeRules() {
        // Null gives an empty code; a letter-and-digit code is uppercased, and any text after it,
        // such as " | Somewhere", is dropped.
        assertEquals("", ui.ThemeUtils.serverCode(null));
        assertEquals("AB12", ui.ThemeUtils.serverCode("ab12"));
        assertEquals("AB12", ui.ThemeUtils.serverCode("Ab12 | Somewhere"));
        // Without a letter-and-digit code, the first four letters or digits stand for it.
        assertEquals("NORT", ui.ThemeUtils.serverCode("North - Europe"));
        // Punctuation and spaces are skipped, so A, 1, b, 2 give A1B2; " été " has only three
        // letters, so it gives three accented capitals.
        assertEquals("A1B2", ui.ThemeUtils.serverCode("A-1 b2 c3"));
        assertEquals("ÉTÉ", ui.ThemeUtils.serverCode(" été "));
    }

    @Test
    public void failureShowsRetryThatCountsDownThenLoads() throws Exception {
        server = serve(data());
        // Stopping the server before the screen starts makes the first load fail.
        server.stop();
        MainActivity main = startMain();
        assertTrue(main.failed);
        assertEquals(View.VISIBLE, main.stateContainer.getVisibility());
        assertEquals("Could not connect", main.stateTitle.getText().toString());
        // The retry button counts down 10 s before it can load again.
        assertEquals("Retry in 10 s", main.stateAction.getText().toString());

        server = serve(data());
        main.stateAction.performClick();
        // A click during the countdown is ignored.
        assertFalse("retry waits for the countdown", main.loading);
        // 10.5 s passes the 10 s countdown.
        advance(10_500);
        assertEquals("Retry", main.stateAction.getText().toString());
        main.stateAction.performClick();
        assertTrue(main.loading);
        waitFor(() -> !main.loading);
        assertEquals(4, rows(main).size());
    }

    @Test
    public void emptyListShowsTheEmptyState() throws Exception {
        JsonObject empty = data();
        // An empty servers array loads successfully but shows the empty state, without an action
        // button.
        empty.add("servers", new JsonArray());
        server = serve(empty);
        MainActivity main = startMain();
        assertEquals(View.GONE, main.gridView.getVisibility());
        assertEquals("No servers", main.stateTitle.getText().toString());
        assertEquals(View.GONE, main.stateAction.getVisibility());

        // An empty body delivered as null marks the empty list as failed.
        new ApiCallback(main, 1).onResponse(null);
        assertTrue(main.failed);
        assertEquals("Could not connect", main.stateTitle.getText().toString());
    }

    @Test
    public void refreshCountsDownFromEachRequestThenReloads() throws Exception {
        server = serve(data());
        MainActivity main = startMain();
        // Kept to prove that a reload builds a new adapter.
        Object firstAdapter = main.adapter;
        // During the countdown the item shows the seconds left as its title and has no icon.
        assertEquals("10", main.refreshItem.getTitle().toString());
        assertNull(main.refreshItem.getIcon());
        clickMenuItem(main, R.id.action_refresh_servers);
        assertFalse("refresh waits for the countdown", main.loading);
        advance(10_500);
        assertEquals("Refresh servers", main.refreshItem.getTitle().toString());
        assertNotNull(main.refreshItem.getIcon());
        clickMenuItem(main, R.id.action_refresh_servers);
        assertTrue(main.loading);
        waitFor(() -> !main.loading);
        assertNotSame(firstAdapter, main.adapter);
        // The countdown restarts from each request, so after the reload it reads 10 again.
        assertEquals("10", main.refreshItem.getTitle().toString());
    }

    @Test
    public void countdownRoundsUpAndAnyMillisecondLeftBlocksTheRequest() throws Exception {
        server = serve(data());
        MainActivity main = startMain();
        // Seconds are rounded up: 1,500 ms left shows 2, and 1 ms left shows 1.
        leave(main, 1_500);
        assertEquals("2", main.refreshItem.getTitle().toString());
        leave(main, 1);
        assertEquals("1", main.refreshItem.getTitle().toString());
        // Even 1 ms left blocks a refresh; at 0 the label returns and a click loads.
        clickMenuItem(main, R.id.action_refresh_servers);
        assertFalse(main.loading);
        leave(main, 0);
        assertEquals("Refresh servers", main.refreshItem.getTitle().toString());
        clickMenuItem(main, R.id.action_refresh_servers);
        assertTrue(main.loading);
    }

    /** Sets the clock so that this many milliseconds of the countdown are left. */
    private static void leave(MainActivity main, long millis) {
        // Moves the clock by expiresAt − millis − now, so that expiresAt − now equals millis; for
        // example, expiresAt 10,000, now 3,000 and millis 1,500 move it 5,500 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(main.retryDeadline.expiresAt - millis - now()));
        // The title only changes when the countdown is recomputed, so this call follows every
        // clock change.
        main.updateRefreshCountdown();
    }
}
