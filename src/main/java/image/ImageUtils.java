/*
 * Gathers the loader's log tag and line format, the load-source constants and a shared key buffer.
 */
package image;

import android.util.Log;

/**
 * The loader's shared key builder, its log lines and the names of where a bitmap came from.
 */
public final class ImageUtils {
    public static final String TAG = "ImageLoader";
    /** Where a bitmap came from: the memory cache, or a load. */
    public static final int FROM_MEMORY = 1, FROM_LOAD = 2;
    /** Used on the main thread only. */
    public static final StringBuilder keyBuilder = new StringBuilder();

    private ImageUtils() {
    }

    public static void log(String owner, String verb, String logId, String extras) {
        // The owner is padded to 11 columns and the verb to 12, left-aligned, so the ids line up
        // across log lines.
        Log.d(TAG, String.format("%1$-11s %2$-12s %3$s %4$s", owner, verb, logId, extras));
    }

    public static String sourceName(int loadedFrom) {
        // Any value other than FROM_MEMORY is named LOAD.
        return loadedFrom == FROM_MEMORY ? "MEMORY" : "LOAD";
    }
}
