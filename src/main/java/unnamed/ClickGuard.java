package unnamed;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click within MIN_INTERVAL_MS of the last accepted one is a repeat.
 */
public class ClickGuard {
    public static final long MIN_INTERVAL_MS = 1000;

    private static long lastClickTime = -MIN_INTERVAL_MS;

    /**
     * True for a repeat; otherwise records this click as the last accepted one and returns false.
     */
    public static synchronized boolean isRepeatedClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
