/*
 * Stand-in for the device maker's platform SDK unified telemetry logger (older platforms), which
 * no registry serves. Only the members this project calls. Each reported event is kept in received
 * with its reactive flag, and logged, so the host (a test or an example) can read what arrived.
 */
package com.lorletix.os;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnifiedTelemetryLogger {
    private static final String TAG = "UnifiedTelemetryLogger";
    private static UnifiedTelemetryLogger instance;

    /** Every event that arrived, oldest first; the host may clear it. */
    public static final List<Report> received = new CopyOnWriteArrayList<>();

    private UnifiedTelemetryLogger() {
    }

    /** One report: the event and whether it was sent as reactive. */
    public static final class Report {
        public final AnalyticsEvent event;
        public final boolean reactive;

        public Report(AnalyticsEvent event, boolean reactive) {
            this.event = event;
            this.reactive = reactive;
        }
    }

    /** The process's one logger, made on first use. */
    public static synchronized UnifiedTelemetryLogger getInstance(Context context) {
        if (instance == null) {
            instance = new UnifiedTelemetryLogger();
        }
        return instance;
    }

    public void reportEvent(AnalyticsEvent event, boolean reactive) {
        received.add(new Report(event, reactive));
        Log.i(TAG, (reactive ? "reactive " : "") + event.getName() + " " + event.getExtras());
    }
}
