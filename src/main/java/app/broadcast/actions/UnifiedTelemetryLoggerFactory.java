/*
 * Chooses the telemetry logger with the same version check as AnalyticsEventFactory, so each
 * logger gets the event type it accepts. Version 78 or later gives PlatformTelemetryLogger;
 * otherwise it wraps UnifiedTelemetryLogger.getInstance.
 */
package app.broadcast.actions;

import android.content.Context;
import android.util.Log;

import com.lorletix.os.UnifiedTelemetryLogger;

public abstract class UnifiedTelemetryLoggerFactory {
    public static TelemetryLogger createLogger(Context appContext) {
        boolean platformSupported;
        try {
            platformSupported = HzOsVersionChecker.isAtLeast(78);
        } catch (Throwable t) {
            // Any failure of the check counts as unsupported.
            Log.i("UnifiedTelemetryLogger", "Failed to check HzOS version", t);
            platformSupported = false;
        }
        if (platformSupported) {
            // Skips the constructor that reads the process name and sets the package name instead,
            // so events carry the package name.
            PlatformTelemetryLogger logger = new PlatformTelemetryLogger(0);
            logger.processName = appContext.getPackageName();
            return logger;
        }
        return new UnifiedTelemetryLoggerAdapter(UnifiedTelemetryLogger.getInstance(appContext));
    }
}
