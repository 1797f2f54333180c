/*
 * Checks that tapping a server row turns its address and MAC into a link, draws the link as a QR
 * image in the app's cache, and sends it to a fixed sign-in activity of another app. tap() clicks
 * a row and checks the share intent, and decode() reads the PNG behind its content URI and decodes
 * it with ZXing. link() builds the expected link separately: the trimmed URL and MAC, each in
 * URL-safe Base64 without padding, joined by dots after a fixed prefix. Other tests cover a
 * superseded tap, rows whose credentials fail, the fallback dialog when no receiver exists, and
 * the input rules of buildConnectionUrl.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import app.core.ServerAdapter;
import app.core.ServerViewHolder;
import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class QrShareTest {
    private ApiServer server;
    private MainActivity main;
    private Application app;

    @Before
    public void startMainScreen() throws Exception {
        server = serve(data());
        main = startMain();
        // Lays out the grid so that row() finds child views to click.
        rows(main);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tappedServersBecomeQrCodesSharedWithBeeIptv() throws Exception {
        // Rows 0 and 1 use different schemes, and the MACs are compared exactly as the data gives
        // them.
        assertEquals(link("http://eu.stream.example:8080", "00:1A:79:AB:CD:01"), decode(tap(0)));
        assertEquals(link("https://us.stream.example", "00:1A:79:AB:CD:02"), decode(tap(1)));
    }

    @Test
    public void onlyTheLatestTapIsShared() throws Exception {
        // Row 0 is tapped and row 2 straight after, and only row 2's image is shared.
        row(0).rootLayout.performClick();
        assertEquals(link("http://ap.stream.example/portal", "00:1a:79:ab:cd:03"), decode(tap(2)));
        // Waits out any late work from the first tap, then checks that nothing else was started.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unusableCredentialsShowTheToastAndShareNothing() {
        // Row 3's server data cannot form a valid link, so only the failure toast appears.
        row(3).rootLayout.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.connection_qr_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutBeeIptvTheExplanationDialogOpensThePortal() {
        // With no installed activity able to take the share, the app falls back to an explanation
        // dialog.
        shadowOf(app).checkActivities(true);
        row(0).rootLayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Its positive button tries to open the portal in a browser; none exists either, so a
        // toast shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.splash_website_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays while no browser opens", dialog.isShowing());
    }

    @Test
    public void connectionLinkRules() {
        assertEquals(link("http://host.example", "00:1a:79:AB:cd:EF"),
                ServerAdapter.buildConnectionUrl("  http://host.example ", " 00:1a:79:AB:cd:EF"));
        // These are rejected: a non-http scheme, a URL without a host, text that is no URL, a MAC
        // of five groups, a MAC with dashes, and a URL of more than 900 characters.
        String[][] invalid = {{"ftp://host.example", "00:1A:79:AB:CD:EF"}, {"http://", "00:1A:79:AB:CD:EF"},
                {"not a url", "00:1A:79:AB:CD:EF"}, {"http://host.example", "00:1A:79:AB:CD"},
                {"http://host.example", "00-1A-79-AB-CD-EF"}, {"http://host.example/" + "a".repeat(900), "00:1A:79:AB:CD:EF"}};
        for (String[] pair : invalid) {
            assertThrows(pair[0], IllegalArgumentException.class, () -> ServerAdapter.buildConnectionUrl(pair[0], pair[1]));
        }
        // A null URL fails with NullPointerException rather than IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> ServerAdapter.buildConnectionUrl(null, "00:1A:79:AB:CD:EF"));
    }

    private ServerViewHolder row(int index) {
        return (ServerViewHolder) main.gridView.getChildViewHolder(main.gridView.getChildAt(index));
    }

    /** Taps a row and returns the image shared with BeeIPTV's sign-in screen. */
    private Uri tap(int index) {
        row(index).rootLayout.performClick();
        // Peeks first so that the wait does not consume the intent it then checks.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share targets one activity by class name rather than a chooser.
        assertEquals("com.beeiptv.media.activity.SignInActivity", share.getComponent().getClassName());
        assertEquals("image/png", share.getType());
        // The receiving app can only read the image through the granted URI permission.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private String decode(Uri uri) throws Exception {
        assertEquals("com.soldalio.newplayer.provider", uri.getAuthority());
        // The test expects the image file in cacheDir/qr-v1, under the URI's last path segment.
        BufferedImage image = ImageIO.read(new File(new File(main.getCacheDir(), "qr-v1"), uri.getLastPathSegment()));
        assertEquals(600, image.getWidth());
        int[] pixels = image.getRGB(0, 0, 600, 600, null, 0, 600);
        // The whole 600×600 image is passed to ZXing's QR reader, and the decoded text must be the
        // shared link.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(600, 600, pixels)))).getText();
    }

    private static String link(String url, String mac) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // Each part is trimmed and encoded as UTF-8 before Base64, whose URL-safe alphabet has no
        // dots, so the separators stay unambiguous.
        return "https://beefortv.com/#bee=v1." + encoder.encodeToString(url.trim().getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(mac.trim().getBytes(StandardCharsets.UTF_8));
    }
}
