/*
 * Common contract for telemetry events: a name plus a bundle of typed extras.
 */
package app.broadcast.actions;

import android.os.PersistableBundle;

public interface AnalyticsEvent2 {
    PersistableBundle getExtras();

    String getName();

    /**
     * The value comes first and the key second.
     */
    void setExtra(Object value, String key);
}
