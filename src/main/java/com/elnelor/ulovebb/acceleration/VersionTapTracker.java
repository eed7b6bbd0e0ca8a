/*
 * Reports true on the third tap within 1500 ms of a series' first tap, then restarts; taps at 0,
 * 700 and 1500 fire, while a third tap at 1501 or a clock going backwards starts a new series.
 */
package com.elnelor.ulovebb.acceleration;

public final class VersionTapTracker {
    private static final long WINDOW_MS = 1500;
    private int count;
    private long firstTap;

    public boolean tap(long nowMs) {
        if (count == 0 || nowMs < firstTap || nowMs - firstTap > WINDOW_MS) {
            firstTap = nowMs;
            count = 1;
            return false;
        }
        count++;
        if (count == 3) {
            reset();
            return true;
        }
        return false;
    }

    public void reset() {
        count = 0;
        firstTap = 0;
    }
}
