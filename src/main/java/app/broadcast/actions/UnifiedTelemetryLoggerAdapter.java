/*
 * Forwards events to a UnifiedTelemetryLogger after unwrapping an AnalyticsEventAdapter to its
 * platform event.
 */
package app.broadcast.actions;

import com.lorletix.os.UnifiedTelemetryLogger;

public final class UnifiedTelemetryLoggerAdapter implements TelemetryLogger {
    public final UnifiedTelemetryLogger logger;

    public UnifiedTelemetryLoggerAdapter(UnifiedTelemetryLogger logger) {
        this.logger = logger;
    }

    @Override
    public void reportEvent(AnalyticsEvent2 event, boolean reactive) {
        if (event instanceof AnalyticsEventAdapter) {
            this.logger.reportEvent(((AnalyticsEventAdapter) event).getEvent(), reactive);
            return;
        }
        // AnalyticsEventBundle and any other type are rejected here.
        throw ObjectUtils.illegalArgument("Unsupported event type");
    }
}
