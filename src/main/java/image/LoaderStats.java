/*
 * Counts memory-cache hits and misses from messages sent to its main-thread handler.
 */
package image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Counts memory-cache hits (message 0) and misses (message 1).
 */
public final class LoaderStats {
    public int cacheHits;
    public int cacheMisses;
    /**
     * Bound to the main looper, so both counts change only on the main thread and need no lock.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Any message other than 0 counts as a miss.
            if (message.what == 0) cacheHits++;
            else cacheMisses++;
        }
    };
}
