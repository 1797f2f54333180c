/*
 * Runs image loads for views. getInstance hands out one loader built on the application context
 * that LoaderProvider stores at start-up. enqueue cancels any load pending for the same view,
 * records the new ImageViewAction in targets and runs it on a two-thread pool; the action caches
 * its bitmap in memoryCache and completes on the main thread through mainHandler. cancelRequest
 * only marks an action cancelled; the decode still runs, but the action then leaves the view
 * untouched.
 */
package image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader: loads off the main thread into a memory cache and sets each image on
 * its view, one pending load per view. It runs on the application context that
 * {@link LoaderProvider} hands it when the app starts.
 */
public final class ImageLoader {
    /**
     * Set by LoaderProvider.onCreate; getInstance cannot work before that.
     */
    static Context appContext;
    private static ImageLoader instance;

    public final Context context;
    public boolean loggingEnabled;
    public boolean indicatorsEnabled;
    public final MemoryCache memoryCache = new MemoryCache();
    public final LoaderStats stats = new LoaderStats();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two decodes run at once; further loads wait in the pool's queue.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Weak keys let a view be collected even while a load for it is pending; the map holds at most
     * one action per view.
     */
    final WeakHashMap<ImageView, ImageViewAction> targets = new WeakHashMap<>();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance() {
        // A changed appContext replaces the instance, so the loader always matches the context
        // last stored.
        if (instance == null || instance.context != appContext) {
            if (appContext == null) throw new IllegalStateException("The image loader has no context: LoaderProvider has not started.");
            instance = new ImageLoader(appContext);
        }
        return instance;
    }

    /** Cancels the view's pending load, if any; must be called on the main thread. */
    public void cancelRequest(ImageView target) {
        ImageViewAction action = targets.remove(target);
        // The flag is volatile and is read by ImageViewAction.complete, which then returns before
        // touching the view or the map.
        if (action != null) action.cancelled = true;
    }

    /** Queues a load for the action's view, replacing any load pending for it. */
    public void enqueue(ImageViewAction action) {
        // Cancelling first means a view shows only the result of its latest request, even if an
        // older decode finishes later.
        cancelRequest(action.target);
        targets.put(action.target, action);
        executor.execute(action);
    }

    /** Decoded images by request key, sized in KiB. */
    public static final class MemoryCache {
        /**
         * The limit is one eighth of the heap's maximum, counted in KiB, and never below 1024 KiB;
         * for example a 256 MiB heap gives 32768 KiB.
         */
        public final LruCache<String, CacheEntry> lruCache =
                new LruCache<String, CacheEntry>((int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                    @Override
                    protected int sizeOf(String key, CacheEntry entry) {
                        // Entries are measured in KiB so they match the limit; the floor of 1
                        // keeps bitmaps under 1 KiB from counting as zero.
                        return Math.max(1, entry.bitmap.getAllocationByteCount() / 1024);
                    }
                };
    }
}
