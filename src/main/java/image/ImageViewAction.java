/*
 * Does one image load as a pool task: run decodes the request's URI or resource, puts a bitmap in
 * the memory cache under key and posts complete to the main thread with the bitmap, or with null
 * after a failure. complete drops the result when the action was cancelled, and otherwise clears
 * the view's entry in targets and sets either the bitmap or the error resource.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads one request off the main thread, keeps the bitmap in the memory cache under its key, then
 * on the main thread sets it on the view and tells the callback, or shows the error image.
 */
public final class ImageViewAction implements Runnable {
    public final ImageLoader loader;
    public final ImageView target;
    public final ImageRequest request;
    public final int errorResId;
    public final String key;
    public final ImageCallback callback;
    /**
     * Volatile because ImageLoader.cancelRequest writes it on the main thread while this task may
     * run on a pool thread.
     */
    volatile boolean cancelled;

    public ImageViewAction(ImageLoader loader, ImageView target, ImageRequest request, int errorResId, String key, ImageCallback callback) {
        this.loader = loader;
        this.target = target;
        this.request = request;
        this.errorResId = errorResId;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays null when decoding fails or throws, which complete turns into the error image.
        Bitmap bitmap = null;
        try {
            bitmap = decode();
            // A bitmap is cached even when the load has been cancelled, so a later request with
            // the same key can use it.
            if (bitmap != null) loader.memoryCache.lruCache.put(key, new CacheEntry(bitmap));
        } catch (IOException | RuntimeException exception) {
            // Failures are logged only when logging is on; a null from the decoder takes the same
            // error path without a log line.
            if (loader.loggingEnabled) ImageUtils.log("Dispatcher", "errored", request.logId(), exception.toString());
        }
        final Bitmap result = bitmap;
        // Views may only be changed on the main thread, so the result always goes through
        // mainHandler, even after a failure.
        loader.mainHandler.post(() -> complete(result));
    }

    private Bitmap decode() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without a requested config the decode uses ARGB_8888.
        options.inPreferredConfig = request.config != null ? request.config : Bitmap.Config.ARGB_8888;
        // A null URI means the request names a drawable resource.
        if (request.uri == null) {
            return BitmapFactory.decodeResource(loader.context.getResources(), request.resourceId, options);
        }
        String scheme = request.uri.getScheme();
        // Only the http and https schemes go over the network; all other URIs are opened through
        // the content resolver, and the stream is closed either way.
        try (InputStream input = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(request.uri.toString()).openStream()
                : loader.context.getContentResolver().openInputStream(request.uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    private void complete(Bitmap bitmap) {
        // A cancelled or replaced action must not touch the view, or it would overwrite a newer
        // image and drop the newer action from targets.
        if (cancelled) return;
        // Removes this completed action so the view has no pending load left.
        loader.targets.remove(target);
        if (bitmap == null) {
            // A resource of 0 means no error image, so the view keeps whatever it showed before.
            if (errorResId != 0) target.setImageResource(errorResId);
            return;
        }
        LoaderDrawable.setBitmap(target, loader.context, bitmap, ImageUtils.FROM_LOAD, false, loader.indicatorsEnabled);
        if (loader.loggingEnabled) {
            ImageUtils.log("Main", "completed", request.logId(), "from " + ImageUtils.sourceName(ImageUtils.FROM_LOAD));
        }
        if (callback != null) callback.onSuccess();
    }
}
