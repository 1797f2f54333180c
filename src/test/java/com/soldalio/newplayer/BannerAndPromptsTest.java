/*
 * Checks the main screen's banner and its dialog prompts against the stub server's configuration.
 * The banner tests load the image, compare the frame's size with the image's ratio and follow a
 * click to an ACTION_VIEW intent. The prompt tests change get_app_config values such as
 * app_version, information_message and donation, then watch MainActivity.dialog and activePrompt.
 * Each test starts its own server, which the shared stopServer stops afterwards; tests that start
 * two servers stop the first one themselves.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.AppConfig;
import image.LoaderDrawable;
import image.ImageLoader;
import network.ApiClient;
import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAndPromptsTest {
    /**
     * Set by each test and stopped after it, so no server outlives its test.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void bannerShowsItsImageFittedThenFromMemoryAndOpensTheSupportUrl() throws Exception {
        server = serve(data());
        MainActivity main = startMain();
        // The image arrives asynchronously, so the test waits until the drawable has become a
        // LoaderDrawable.
        waitFor(() -> main.adsImage.getDrawable() instanceof LoaderDrawable);
        LoaderDrawable banner = (LoaderDrawable) main.adsImage.getDrawable();
        assertEquals(728, banner.getBitmap().getWidth());
        // The ratio is the loaded image's width over its height, 728 / 90 ≈ 8.09.
        assertEquals(728f / 90f, main.aspectRatio, 0.001f);
        View frame = main.findViewById(R.id.bannerFrame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The frame is half as tall as the ratio alone would give: a frame 728 wide would be
        // round(728 / 8.09 × 0.5) = 45 high.
        assertEquals(Math.round(frame.getLayoutParams().width / main.aspectRatio * 0.5f), frame.getLayoutParams().height);

        // A new configuration revision draws the same image from the memory cache at once.
        int hits = ImageLoader.getInstance().stats.cacheHits;
        // A second request publishes the configuration again; the banner gets a different drawable
        // object while the loader counts exactly one more memory hit.
        AppConfig.requestConfig(main, new ApiClient());
        waitFor(() -> AppConfig.ready);
        assertNotSame(banner, main.adsImage.getDrawable());
        assertEquals(hits + 1, ImageLoader.getInstance().stats.cacheHits);

        // Clicking the banner opens the configured support URL in a view intent.
        main.adsImage.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://player.example/support", open.getDataString());
    }

    @Test
    public void bannerFallsBackToTheLogoAndHidesWhenAdsAreOff() throws Exception {
        JsonObject missing = data();
        // Pointing the banner at a path the server lacks makes the image load fail.
        missing.getAsJsonObject("get_app_config").addProperty("banner_image_web_url", "{base}/missing.png");
        server = serve(missing);
        MainActivity main = startMain();
        // There is no state to wait on for the failed load, so the test sleeps to let the request
        // finish before running posted work.
        Thread.sleep(500);
        waitFor(() -> true);
        // After the failure the app logo is drawn and the ratio is left at 0.
        assertEquals(R.drawable.ic_ola_tv, shadowOf(main.adsImage.getDrawable()).getCreatedFromResId());
        assertEquals(0f, main.aspectRatio, 0f);
        // The first server is stopped here because the field is reassigned and stopServer only
        // sees the last one.
        server.stop();

        JsonObject adsOff = data();
        // With banner_ad false the whole banner frame is hidden.
        adsOff.getAsJsonObject("get_app_config").addProperty("banner_ad", false);
        server = serve(adsOff);
        assertEquals(View.GONE, startMain().findViewById(R.id.bannerFrame).getVisibility());
    }

    /** The main screen runs on the test's clock, so that days can pass. */
    @Test
    @Config(instrumentedPackages = "com.soldalio.newplayer")
    public void promptsShowOneAtATimeInOrderAndTheTrialExpiresAfterThreeDays() throws Exception {
        JsonObject prompts = data();
        JsonObject config = prompts.getAsJsonObject("get_app_config");
        // An app_version above the installed build raises the update prompt; the padded message
        // checks that the text is trimmed before it is shown.
        config.addProperty("app_version", 2);
        config.addProperty("information_enabled", true);
        config.addProperty("information_message", "  Maintenance tonight  ");
        // donation enables the support prompt that comes due after three days.
        config.addProperty("donation", true);
        server = serve(prompts);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until a dialog exists, since prompts only appear once the configuration is ready.
        waitFor(() -> AppConfig.ready && controller.get().dialog != null);
        assertEquals("update", controller.get().activePrompt);

        // The open prompt comes back after recreation; a handled version does not.
        MainActivity main = controller.recreate().get();
        waitFor(() -> main.dialog != null);
        assertEquals("update", main.activePrompt);
        // Dismissing one prompt brings the next, in the order update, information, then support.
        dismiss(main);
        assertEquals("information", main.activePrompt);
        assertEquals("Maintenance tonight",
                ((TextView) main.dialog.findViewById(android.R.id.message)).getText().toString());
        dismiss(main);
        assertNull("the trial has not run out", main.dialog);

        // At one minute short of three days refreshBanner still shows nothing; the minute after
        // crosses the limit.
        ShadowSystemClock.advanceBy(Duration.ofDays(3).minusMinutes(1));
        main.refreshBanner();
        assertNull(main.dialog);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        main.refreshBanner();
        assertEquals("support", main.activePrompt);
        dismiss(main);
        main.refreshBanner();
        assertNull("showing the support dialog restarts the three days", main.dialog);
    }

    @Test
    public void noUpdatePromptWhenTheInstalledBuildIsNewer() throws Exception {
        JsonObject older = data();
        older.getAsJsonObject("get_app_config").addProperty("app_version", 2);
        server = serve(older);
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed build to 3, above the server's app_version of 2, so no update prompt
        // should appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(3);
        MainActivity main = startMain();
        assertTrue(AppConfig.ready);
        assertNull(main.dialog);
    }

    @Test
    public void linksWithoutABrowserShowAToast() throws Exception {
        JsonObject update = data();
        update.getAsJsonObject("get_app_config").addProperty("app_version", 2);
        server = serve(update);
        MainActivity main = startMain();
        // With checkActivities on, Robolectric fails any start that no activity resolves, as on a
        // device without a browser, so the app shows its toast instead.
        shadowOf(main.getApplication()).checkActivities(true);
        // The update dialog's positive button opens a link.
        main.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(main.getString(R.string.splash_website_unavailable), ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the next assertion proves that the banner click made its own.
        ShadowToast.reset();
        main.adsImage.performClick();
        assertEquals(main.getString(R.string.splash_website_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportAndPlayerInfoDialogsOpenFromTheMenu() throws Exception {
        JsonObject noSupportUrl = data();
        // A blank web_url leaves the support dialog without a usable link, so its open button is
        // disabled.
        noSupportUrl.getAsJsonObject("get_app_config").addProperty("web_url", " ");
        server = serve(noSupportUrl);
        MainActivity main = startMain();
        // The reload menu item opens the support prompt.
        clickMenuItem(main, R.id.reload);
        waitFor(() -> true);
        assertEquals("support", main.activePrompt);
        assertFalse(main.dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dismiss(main);
        server.stop();

        server = serve(data());
        MainActivity second = startMain();
        clickMenuItem(second, R.id.reload);
        waitFor(() -> true);
        assertTrue(second.dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        second.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://player.example/support", shadowOf(second).getNextStartedActivity().getDataString());
        dismiss(second);

        clickMenuItem(second, R.id.action_player_info);
        // The player info dialog is found through ShadowDialog as the latest dialog shown.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(second.getString(R.string.player_info_message),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Dismisses the dialog, then idles the looper so dismissal listeners run and the next prompt,
     * if any, is shown before the test checks.
     */
    private static void dismiss(MainActivity main) {
        main.dialog.dismiss();
        waitFor(() -> true);
    }
}
