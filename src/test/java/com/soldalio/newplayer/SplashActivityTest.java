/*
 * Checks how SplashActivity starts up. It requests the configuration, and once AppConfig is ready
 * it starts MainActivity, finishes, and leaves the banner URL, support URL and version in
 * AppConfig2. On failure it shows retryDialog, whose positive button sends the request again. The
 * second test swaps servers between attempts, so that it fails once more and then succeeds.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.AppConfig;
import app.core.AppConfig2;
import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void loadsConfigurationThenOpensMainScreen() throws Exception {
        server = serve(data());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> AppConfig.ready);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The banner URL is built on the server's own base URL, which differs from run to run.
        assertEquals(server.baseUrl() + "/banner.png", AppConfig2.bannerImageUrl);
        assertEquals("https://player.example/support", AppConfig2.supportUrl);
        assertEquals(1, AppConfig2.configVersion);
    }

    @Test
    public void failureOffersRetryUntilTheServerAnswers() throws Exception {
        JsonObject wrongSecret = data();
        // Data with a changed signing_secret, also used by the second server below.
        wrongSecret.addProperty("signing_secret", "another secret");
        server = serve(wrongSecret);
        // Stopped before the splash starts, so the first request cannot connect.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> AppConfig.failed);
        AlertDialog dialog = splash.retryDialog;
        assertTrue(dialog.isShowing());

        // A reply of one "status" entry fails as well.
        server = ApiServer.start(0, wrongSecret);
        System.setProperty(network.ApiClient.ENDPOINT_PROPERTY, server.endpoint());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click hides the dialog while the new request runs.
        assertFalse(dialog.isShowing());
        waitFor(() -> AppConfig.failed);
        assertTrue(splash.retryDialog.isShowing());
        // A failed retry must not move on to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());

        server.stop();
        server = ApiServer.start(0, data());
        System.setProperty(network.ApiClient.ENDPOINT_PROPERTY, server.endpoint());
        // The third attempt reaches a server with the normal data and goes on to MainActivity.
        splash.retryDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppConfig.ready);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
