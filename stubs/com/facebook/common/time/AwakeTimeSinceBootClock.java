/*
 * Stand-in for the maker's clock library class com.facebook.common.time.AwakeTimeSinceBootClock,
 * which may not be taken from a registry: only the members this project calls.
 */
package com.facebook.common.time;

import android.os.SystemClock;

public final class AwakeTimeSinceBootClock {
    public static final AwakeTimeSinceBootClock INSTANCE = new AwakeTimeSinceBootClock();

    private AwakeTimeSinceBootClock() {
    }

    /** Milliseconds since boot, not counting deep sleep. */
    public long now() {
        return SystemClock.uptimeMillis();
    }
}
