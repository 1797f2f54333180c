/*
 * Gathers the loader, the URI and the placeholder and error resources for one image load.
 */
package image;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One image load being set up: its source, placeholder and error image.
 */
public final class ImageRequestBuilder {
    /**
     * Shared by all builders, so ids drawn from it are unique across threads.
     */
    public static final AtomicInteger nextId = new AtomicInteger();
    public final ImageLoader loader;
    public final RequestData data;
    /**
     * Both resources default to 0; ImageViewAction shows no error image when its error resource is
     * 0.
     */
    public int placeholderResId;
    public int errorResId;

    public ImageRequestBuilder(ImageLoader loader, Uri uri) {
        this.loader = loader;
        // A resource id of 0 marks the URI as the source.
        this.data = new RequestData(uri, 0);
    }
}
