/*
 * Picks the event type by platform version: AnalyticsEventBundle when HzOsVersionChecker reports
 * at least 78, otherwise AnalyticsEventAdapter.
 */
package app.broadcast.actions;

import android.util.Log;

public abstract class AnalyticsEventFactory {
    public static AnalyticsEvent2 createEvent(String name) {
        boolean platformSupported;
        try {
            platformSupported = HzOsVersionChecker.isAtLeast(78);
        } catch (Throwable t) {
            Log.i("UnifiedTelemetryLogger", "Failed to check HzOS version", t);
            platformSupported = false;
        }
        // This must agree with UnifiedTelemetryLoggerFactory, because each logger rejects the
        // other's event type.
        if (platformSupported) {
            return new AnalyticsEventBundle(name);
        }
        return new AnalyticsEventAdapter(name);
    }
}
