package network;

/**
 * The answer to one request, delivered on the main thread.
 */
public abstract class ResponseCallback {

    /** The body of a 2xx reply. */
    public abstract void onResponse(byte[] data);

    /** Any other reply's status, or 0 when nothing answered. */
    public abstract void onFailure(int statusCode);
}
