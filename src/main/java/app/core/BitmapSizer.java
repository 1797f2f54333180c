/*
 * An LruCache of BitmapDrawables that weighs each entry in kilobytes, counting at least 1.
 */
package app.core;

import android.graphics.drawable.BitmapDrawable;

import android.util.LruCache;

public final class BitmapSizer extends LruCache {
    @Override public int sizeOf(Object key, Object value) {
        return Math.max(1, ((BitmapDrawable) value).getBitmap().getAllocationByteCount() / 1024);
    }

    protected BitmapSizer() {
        super(0);
    }
}
