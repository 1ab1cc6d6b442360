/*
 * Reports a time-spent figure together with an exit type as one analytics event per
 * logTimeSpentEvent call. The constructor checks and keeps the context and creates a unified
 * telemetry logger once. Each call then builds an event with the fixed name set in the static
 * initializer, attaches the time and the exit type's value, and hands it to that logger.
 */
package com.lorletix.vrruntimeservice.accessibility.telemetry;

import app.broadcast.actions.AnalyticsEvent2;
import app.broadcast.actions.AnalyticsEventFactory;
import app.broadcast.actions.Checks;
import app.broadcast.actions.TelemetryLogger;
import app.broadcast.actions.UnifiedTelemetryLoggerFactory;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LyingDownModePostureDetectionLogger {
  public static final String LYING_DOWN_MODE_USER_TIME_SPENT_EVENT_NAME;
  public static final String LYING_DOWN_MODE_USER_TIME_SPENT_FIELD_EXIT_TYPE;
  public static final String LYING_DOWN_MODE_USER_TIME_SPENT_FIELD_TIME_SPENT;
  public static final Companion Companion;
  public final Context context;
  public final TelemetryLogger unifiedTelemetryLogger;

  public LyingDownModePostureDetectionLogger(Context context) {
      super();
      Checks.checkParam(context, 0);
      this.context = context;
      this.unifiedTelemetryLogger = UnifiedTelemetryLoggerFactory.createLogger(context);
  }

  public final Context getContext() {
      return this.context;
  }

  /**
   * time_spent is passed through unchanged into the timespent_s field, so its unit is whatever the
   * caller supplies; exitType is checked as parameter 1 before any event is built.
   */
  public final void logTimeSpentEvent(double time_spent, LyingDownModeExitType exitType) {
      Checks.checkParam(exitType, 1);
      AnalyticsEvent2 event = AnalyticsEventFactory.createEvent(LYING_DOWN_MODE_USER_TIME_SPENT_EVENT_NAME);
      // setExtra takes the value first and the field name second.
      event.setExtra(time_spent, LYING_DOWN_MODE_USER_TIME_SPENT_FIELD_TIME_SPENT);
      event.setExtra(exitType.getValue(), LYING_DOWN_MODE_USER_TIME_SPENT_FIELD_EXIT_TYPE);
      this.unifiedTelemetryLogger.reportEvent(event, false);
  }

  static {
      LYING_DOWN_MODE_USER_TIME_SPENT_EVENT_NAME = "oculus_lying_down_mode_user_time_spent";
      LYING_DOWN_MODE_USER_TIME_SPENT_FIELD_EXIT_TYPE = "exit_type";
      LYING_DOWN_MODE_USER_TIME_SPENT_FIELD_TIME_SPENT = "timespent_s";
      Companion = new Companion(0);
  }

  public static final class Companion {
      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      }

      public Companion() {
      }

      public Companion(int i) {
      }
  }
}
