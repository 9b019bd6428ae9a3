package com.screen.client.state;

import android.os.SystemClock;

/**
 * 防止连击
 */
public class ClickGuard {
    /**
     * Minimum gap in milliseconds. elapsedRealtime keeps counting through sleep and ignores
     * wall-clock changes.
     */
    public static final long MIN_INTERVAL = 500L;

    /**
     * Time of the last click, 0 before the first.
     */
    public static long lastClickTime = 0L;

    /**
     * True when this click follows the previous one within MIN_INTERVAL ms.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL;
        // Recorded on fast clicks too, so taps every 400 ms keep counting as fast.
        lastClickTime = now;
        return fast;
    }
}
