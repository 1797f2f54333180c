/*
 * Wraps one decoded bitmap as a value in the loader's memory cache.
 */
package image;

import android.graphics.Bitmap;

/**
 * One decoded image in the memory cache.
 */
public final class CacheEntry {
    public final Bitmap bitmap;

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
