package com.lorletix.vrapi;

import android.content.Context;

import app.broadcast.actions.AnalyticsEvent2;
import app.broadcast.actions.AnalyticsEventFactory;
import app.broadcast.actions.UnifiedTelemetryLoggerFactory;

/**
 * Logs the capture service's events through the platform telemetry. One instance per process,
 * holding the application context.
 */
public class TelemetryHelper {
  private static TelemetryHelper instance;

  public final Context context;

  private TelemetryHelper(Context context) {
    this.context = context;
  }

  public static synchronized TelemetryHelper getInstance(Context context) {
    if (instance == null) {
      instance = new TelemetryHelper(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Reports the named event with the capture session id, the surface's description and, when not
   * null, the extra value. Event and logger are made per call, so both fit the platform's version.
   */
  public void logCaptureEvent(String eventName, String sessionId, String surface, String extra) {
    AnalyticsEvent2 event = AnalyticsEventFactory.createEvent(eventName);
    event.setExtra(sessionId, "capture_session_id");
    event.setExtra(surface, "surface");
    if (extra != null) {
      event.setExtra(extra, "extra");
    }
    UnifiedTelemetryLoggerFactory.createLogger(context).reportEvent(event, false);
  }
}
