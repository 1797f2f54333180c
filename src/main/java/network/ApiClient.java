/*
 * Sends requests as URL-encoded form posts. send encodes the fields on the caller's thread, posts
 * them on a shared pool thread to the URL held in the system property named by ENDPOINT_PROPERTY,
 * and reads the body of a 2xx reply. Exactly one callback then runs on the main thread: onResponse
 * with the body, or onFailure with the status code, which is 0 when the request itself failed.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client: posts a form to the app's API endpoint off the main thread and calls back
 * on the main thread.
 */
public class ApiClient {

    /**
     * The setting that names the API endpoint; the start and the tests point it at the stand-in
     * server on this machine.
     */
    public static final String ENDPOINT_PROPERTY = "app.endpoint";

    /**
     * A cached pool gives each concurrent request its own thread and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void send(RequestParams params, ResponseCallback callback) {
        // Encoding before handing off means later changes to the params do not affect this
        // request.
        final String form = encode(params.values);
        EXECUTOR.execute(() -> {
            int status = 0;
            byte[] body = null;
            try {
                // The endpoint is read anew on every send; a missing or malformed value throws
                // here and ends up as a failure with status 0.
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(System.getProperty(ENDPOINT_PROPERTY)).openConnection();
                // It waits up to 10 s to connect and 15 s for each read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(form.getBytes(StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                // Any status from 200 to 299 counts as success, and only then is the body read;
                // other statuses leave the body null.
                if (status / 100 == 2) {
                    try (InputStream input = connection.getInputStream()) {
                        body = readAll(input);
                    }
                }
                connection.disconnect();
            } catch (IOException | RuntimeException exception) {
                // A thrown error reports 0 even when a status had already been read.
                status = 0;
            }
            final int code = status;
            final byte[] data = body;
            // A 2xx reply with an empty body still calls onResponse, with a zero-length array.
            MAIN.post(() -> {
                if (data != null) callback.onResponse(data);
                else callback.onFailure(code);
            });
        });
    }

    /**
     * Example: fields a = "x y" and b = "1&2" give "a=x+y&b=1%262"; fields with no entries give an
     * empty body.
     */
    private static String encode(Map<String, String> values) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (form.length() > 0) form.append('&');
                // Keys and values are encoded separately, so only the '=' and '&' written here act
                // as separators.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException impossible) {
            // UTF-8 is always supported, so this exception is never expected.
            throw new IllegalStateException(impossible);
        }
        return form.toString();
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KiB chunks until the stream ends, keeping the whole body in memory.
        for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
        return output.toByteArray();
    }
}
