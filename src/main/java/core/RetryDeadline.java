/*
 * Holds one deadline value on the elapsed-realtime clock.
 */
package core;

/**
 * When refresh and retry may run again, in {@link android.os.SystemClock#elapsedRealtime()} time.
 */
public final class RetryDeadline {

    /**
     * That clock counts through deep sleep and ignores wall-clock changes.
     */
    public long expiresAt;

    public RetryDeadline(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
