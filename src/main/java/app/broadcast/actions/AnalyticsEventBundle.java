/*
 * Keeps an event's name and extras in a PersistableBundle, the form PlatformTelemetryLogger
 * parcels and reports. The constructor decides whether the event is sampled and stamps two clock
 * readings into the extras. After that, setExtra stores each value with the put method that
 * matches its runtime type.
 */
package app.broadcast.actions;

import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ThreadLocalRandom;

public final class AnalyticsEventBundle implements AnalyticsEvent2 {
    /**
     * The extras that getExtras returns and setExtra writes to.
     */
    public final PersistableBundle bundle;
    public final String name;
    /**
     * Read by PlatformTelemetryLogger, which drops the event without reporting it when this is
     * false.
     */
    public boolean sampled;
    public final PersistableBundle secondaryBundle;

    public AnalyticsEventBundle(String name) {
        this.name = name;
        this.bundle = new PersistableBundle();
        this.secondaryBundle = new PersistableBundle();
        boolean sampled = true;
        // Events named quick_experiment_event are always sampled. For other names, nextFloat
        // returns a value in [0, 1), so with a 1.0 threshold this condition is false and sampled
        // stays true.
        if (!"quick_experiment_event".equals(name) && ThreadLocalRandom.current().nextFloat() > 1.0f) {
            sampled = false;
        }
        this.sampled = sampled;
        // Both clocks are stamped at construction: uptimeMillis stops during deep sleep, while
        // elapsedRealtime keeps counting. They are boxed as Long so setExtra stores them with
        // putLong.
        setExtra(Long.valueOf(SystemClock.uptimeMillis()), "utl_uptime_ms");
        setExtra(Long.valueOf(SystemClock.elapsedRealtime()), "utl_realtime_ms");
    }

    @Override
    public PersistableBundle getExtras() {
        return this.bundle;
    }

    /**
     * Only the exact boxed types listed match, so a Float or Short falls through to the log branch
     * and is not stored. A null value matches nothing and is also only logged. A later put with
     * the same key replaces the earlier value.
     */
    @Override
    public void setExtra(Object value, String key) {
        PersistableBundle extras = this.bundle;
        if (value instanceof String) {
            extras.putString(key, (String) value);
            return;
        }
        if (value instanceof Integer) {
            extras.putInt(key, ((Number) value).intValue());
            return;
        }
        if (value instanceof Double) {
            extras.putDouble(key, ((Number) value).doubleValue());
            return;
        }
        if (value instanceof Long) {
            extras.putLong(key, ((Number) value).longValue());
            return;
        }
        if (value instanceof Boolean) {
            extras.putBoolean(key, ((Boolean) value).booleanValue());
            return;
        }
        if (value instanceof String[]) {
            extras.putStringArray(key, (String[]) value);
            return;
        }
        if (value instanceof int[]) {
            extras.putIntArray(key, (int[]) value);
            return;
        }
        if (value instanceof double[]) {
            extras.putDoubleArray(key, (double[]) value);
            return;
        }
        if (value instanceof long[]) {
            extras.putLongArray(key, (long[]) value);
            return;
        }
        if (value instanceof boolean[]) {
            extras.putBooleanArray(key, (boolean[]) value);
        } else if (value instanceof PersistableBundle) {
            extras.putPersistableBundle(key, (PersistableBundle) value);
        } else {
            // Unsupported values are logged and dropped, not thrown, so the caller gets no signal.
            Log.e("CoresdkAnalyticsEvent", "could not set key=" + key + " value=" + value);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }
}
