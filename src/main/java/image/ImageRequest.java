/*
 * Describes one image to load: a URI, or a resource when the URI is null, with an optional target
 * size, bitmap config and priority; id and startTime are filled in after construction.
 */
package image;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A built image load, immutable but for its id and start time.
 */
public final class ImageRequest {
    public final Uri uri;
    public final int resourceId;
    public final int targetWidth;
    public final int targetHeight;
    public final Bitmap.Config config;
    public final int priority;
    /**
     * Used in log lines through logId.
     */
    public int id;
    public long startTime;

    public ImageRequest(Uri uri, int resourceId, int targetWidth, int targetHeight, Bitmap.Config config, int priority) {
        this.uri = uri;
        this.resourceId = resourceId;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.config = config;
        this.priority = priority;
    }

    public boolean hasSize() {
        // Either dimension alone counts as a resize request; 0 in both means no resize.
        return targetWidth != 0 || targetHeight != 0;
    }

    public String logId() {
        // Example: id 7 gives "[R7]".
        return "[R" + id + "]";
    }

    @Override
    public String toString() {
        // Example: resource 5 with a 100 by 0 target gives "Request{5 resize(100,0)}".
        return "Request{" + (uri != null ? uri : resourceId) + (hasSize() ? " resize(" + targetWidth + "," + targetHeight + ")" : "") + "}";
    }
}
