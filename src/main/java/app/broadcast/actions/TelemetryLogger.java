package app.broadcast.actions;

/**
 * Sends analytics events to the device's telemetry; UnifiedTelemetryLoggerFactory picks the
 * implementation that fits the platform.
 */
public interface TelemetryLogger {
    /**
     * Reports the event, on the reactive channel when reactive is set. An event of the kind the
     * other implementation takes is refused with IllegalArgumentException.
     */
    void reportEvent(AnalyticsEvent2 event, boolean reactive);
}
