/*
 * Holds what an image load reads from, a URI or a resource id, together with the priority and
 * config that may be set later.
 */
package image;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a request loads: a URI or a drawable resource, with its priority and bitmap config.
 */
public final class RequestData {
    public final Uri uri;
    public final int resourceId;
    /**
     * Left mutable so that the priority and config can be set after construction.
     */
    public int priority;
    public Bitmap.Config config;

    public RequestData(Uri uri, int resourceId) {
        this.uri = uri;
        this.resourceId = resourceId;
    }
}
