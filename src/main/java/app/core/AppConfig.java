/*
 * Holds process-wide configuration state in static fields and starts the single configuration
 * request whose reply ApiCallback mode 0 handles. loading, ready and failed describe that request:
 * requestConfig sets loading, and either markReady or ApiCallback's failure path clears it and
 * runs every registered ready listener. revision counts successful loads, so a holder can tell
 * whether the configuration changed since it last looked.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import network.ApiClient;
import network.RequestParams;

public abstract class AppConfig {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC STATIC VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean loading;
    public static boolean ready;
    public static boolean failed;
    /**
     * Starts at 0 and grows by one on each markReady call.
     */
    public static long revision;
    /**
     * Insertion-ordered and duplicate-free, so a listener added twice runs once, in the order it
     * was first added.
     */
    public static final LinkedHashSet<Runnable> readyListeners = new LinkedHashSet<>();
    public static boolean informationEnabled;
    public static String informationMessage = "";

    /////////////////////////////////////////////////////////////////////////////////////////////
    // HTTP
    /////////////////////////////////////////////////////////////////////////////////////////////

    public static void requestConfig(Context context, ApiClient http) {
        // While a request is in flight a second call returns at once and leaves the flags alone.
        if (loading)
            return;

        ready = false;
        loading = true;
        failed = false;
        // The application context is handed on so the pending request does not keep the calling
        // activity referenced.
        Context applicationContext = context.getApplicationContext();
        Log.d(TAG, "Request started at " + SystemClock.elapsedRealtime());

        RequestParams params = new RequestParams();
        RequestSigner signed = new RequestSigner();
        // The signer's salt and sign fields form the base of the JSON body, method_name is added,
        // and the whole object is sent Base64-encoded under the data parameter.
        JsonObject data = (JsonObject) new Gson().toJsonTree(signed);

        data.addProperty("method_name", "get_app_config");

        byte[] encoded = Base64.encode(data.toString().getBytes(), Base64.DEFAULT);
        String base64EncodedData = new String(encoded);
        params.values.put("data", base64EncodedData);

        http.send(params, new ApiCallback(applicationContext, 0));
    }

    /**
     * Called by ApiCallback once a configuration decodes; listeners run on a copy so they may
     * unregister while being notified.
     */
    public static void markReady() {
        loading = false;
        ready = true;
        failed = false;
        revision += 1;
        Log.d(TAG, "Ready at " + SystemClock.elapsedRealtime() + "; revision=" + revision);

        for (Runnable listener : new ArrayList<>(readyListeners))
            listener.run();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected static final String TAG = "StreamConfig";
}
