/*
 * Turns the reply to a server credential request into a 600 by 600 QR image and shares it. Each
 * instance keeps the request id it was created with, and both callbacks drop the reply when the
 * adapter's latestRequestId shows a newer click. On success the two values named by the adapter's
 * tokens are decoded into a connection URL, which is encoded as QR, saved through the adapter's
 * cache and shared; any exception ends in a toast.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.soldalio.newplayer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import network.ResponseCallback;

public final class QrCodeCallback extends ResponseCallback {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final ServerAdapter adapter;
    /**
     * Value of latestRequestId right after the click that created this callback.
     */
    public final long requestId;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public QrCodeCallback(ServerAdapter adapter, long requestId) {
        this.adapter = adapter;
        this.requestId = requestId;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC OVERRIDDEN METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onFailure(int statusCode) {
        long currentRequestId = adapter.latestRequestId;
        // Failures of superseded requests are silent; only the current one is logged.
        if (requestId != currentRequestId)
            return;

        Log.e(TAG, "Credential request failed; HTTP " + statusCode);
    }

    @Override public void onResponse(byte[] data) {
        long currentRequestId = adapter.latestRequestId;
        Context context = adapter.context;
        if (requestId != currentRequestId)
            return;

        try {
            JSONObject json = new JSONObject(new String(data));
            JSONArray array = json.getJSONArray("LIVETV");
            // The adapter's secondaryToken and primaryToken name the keys; each value loses its
            // first 16 characters before Base64 decoding, so a 40-character value decodes its last
            // 24.
            String mac = new String(Base64.decode(array.getJSONObject(0).getString(adapter.secondaryToken).substring(16), Base64.NO_WRAP));
            String serverUrl = new String(Base64.decode(array.getJSONObject(0).getString(adapter.primaryToken).substring(16), Base64.NO_WRAP));
            String connectionUrl = ServerAdapter.buildConnectionUrl(serverUrl, mac);
            // The matrix is requested at 600 by 600, and the loops copy exactly that area pixel by
            // pixel as black or white.
            BitMatrix bitMatrix = new QRCodeWriter().encode(connectionUrl, BarcodeFormat.QR_CODE, 600, 600);

            // RGB_565 has no alpha, which black and white output does not need, and uses half the
            // memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);
            for (int x = 0; x < 600; x++)
                for (int y = 0; y < 600; y++)
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);

            ServerAdapter.shareQrCode(context, ServerAdapter.saveQrToCache(adapter, bitmap));
        } catch (Exception exception) {
            // Any failure lands here, including a null body, JSON, Base64, substring or QR
            // encoding errors and errors from saving or sharing.
            Log.e(TAG, "Connection QR could not be generated");
            Toast.makeText(context, R.string.connection_qr_failed, Toast.LENGTH_LONG).show();
        }
    }

    protected static final String TAG = "CategoryAdapter";
}
