/*
 * Schedules telemetry events that record device config values seen on the device. `schedule`
 * queues a worker that runs after a fixed delay. Its `doWork` reads flags from
 * `DeviceConfigClient` into a session list and a sessionless list of metadata.
 * `EventLogger.scheduleLog` then queues one `EventLogger` per non-empty list, using that list's
 * own configured delay and low-latency flag. Each `EventLogger`, when run, passes its metadata to
 * `DeviceConfigTelemetryLogger`.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigClientEvent;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ChangeSafetyTestLogging extends AsyncWorker {
  public static final String CHANGE_SAFETY_TEST_EVENT_LOG_DELAY_MILLIS_PARAM = "oculus_shared_deviceconfig:change_safety_test_event_log_delay_millis_v2";
  public static final String CHANGE_SAFETY_TEST_EVENT_LOG_DELAY_MILLIS_PARAM_SESSIONLESS = "oculus_shared_deviceconfig_sessionless:change_safety_test_event_log_delay_millis_v2";
  public static final String CHANGE_SAFETY_TEST_EVENT_LOG_RATE_PARAM = "oculus_shared_deviceconfig:change_safety_test_event_log_rate_v2";
  /**
   * The first read of config values happens 15000 ms after `schedule` is called.
   */
  public static final Duration CHANGE_SAFETY_TEST_LOGGING_DELAY = Duration.ofSeconds(15);
  public static final String LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM = "oculus_shared_deviceconfig:log_change_safety_test_event_with_low_latency_v2";
  public static final String LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM_SESSIONLESS = "oculus_shared_deviceconfig_sessionless:log_change_safety_test_event_with_low_latency_v2";
  public static final String SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM = "oculus_shared_deviceconfig:should_log_change_safety_test_event_v2";
  public static final String SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM_SESSIONLESS = "oculus_shared_deviceconfig_sessionless:should_log_change_safety_test_event_v2";
  /**
   * This is kept so that `doWork` can queue the follow-up `EventLogger` workers on the same
   * manager.
   */
  public final DeviceConfigClient.AsyncWorkManager mAsyncWorkManager;
  public final DeviceConfigClient mClient;
  public final Context mContext;

  private void scheduleLogTestEvent() {
    ArrayList sessionMetadata = ObjectUtils.createArrayList();
    // A true flag contributes a metadata entry with a null value, recording only the parameter
    // name.
    if (mClient.getBoolean(SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM)) {
      sessionMetadata.add(new DeviceConfigClientEvent.ChangeSafetyTestEvent.Metadata(SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM, null));
    }
    double logRate = mClient.getDouble(CHANGE_SAFETY_TEST_EVENT_LOG_RATE_PARAM);
    // Only a positive rate is recorded, with its value. For example, 0.25 adds one entry carrying
    // 0.25, while 0 or a negative rate adds nothing.
    if (logRate > 0.0) {
      sessionMetadata.add(new DeviceConfigClientEvent.ChangeSafetyTestEvent.Metadata(CHANGE_SAFETY_TEST_EVENT_LOG_RATE_PARAM, Double.valueOf(logRate)));
    }
    // The sessionless side records only its flag. No rate is read for it.
    ArrayList sessionlessMetadata = ObjectUtils.createArrayList();
    if (mClient.getBoolean(SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM_SESSIONLESS)) {
      sessionlessMetadata.add(new DeviceConfigClientEvent.ChangeSafetyTestEvent.Metadata(SHOULD_LOG_CHANGE_SAFETY_TEST_EVENT_PARAM_SESSIONLESS, null));
    }
    // When both lists are empty, nothing further is scheduled.
    if (!sessionMetadata.isEmpty() || !sessionlessMetadata.isEmpty()) {
      EventLogger.scheduleLog(mContext, mAsyncWorkManager, mClient, sessionMetadata, sessionlessMetadata);
    }
  }

  public static void schedule(Context context, DeviceConfigClient.AsyncWorkManager asyncWorkManager, DeviceConfigClient client) {
    // The client is read when the work runs, not now, so values reflect config 15 seconds later.
    asyncWorkManager.schedule(new ChangeSafetyTestLogging(context, asyncWorkManager, client), CHANGE_SAFETY_TEST_LOGGING_DELAY.toMillis());
  }

  @Override
  public void doWork() {
    scheduleLogTestEvent();
  }

  public ChangeSafetyTestLogging(Context context, DeviceConfigClient.AsyncWorkManager asyncWorkManager, DeviceConfigClient client) {
    super(context);
    mContext = context;
    mAsyncWorkManager = asyncWorkManager;
    mClient = client;
  }

  public static class EventLogger extends AsyncWorker {
    public final List mEventMetadata;
    public final Context mContext;
    public final boolean mUseLowLatency;

    /**
     * Each list gets its own delay and low-latency setting from the client. For example, a
     * non-empty session list with an empty sessionless list schedules exactly one `EventLogger`,
     * delayed by the session delay parameter.
     */
    public static void scheduleLog(Context context, DeviceConfigClient.AsyncWorkManager asyncWorkManager, DeviceConfigClient client, List sessionMetadata, List sessionlessMetadata) {
      if (!sessionMetadata.isEmpty()) {
        long delayMillis = client.getLong(ChangeSafetyTestLogging.CHANGE_SAFETY_TEST_EVENT_LOG_DELAY_MILLIS_PARAM);
        boolean useLowLatency = client.getBoolean(ChangeSafetyTestLogging.LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM);
        asyncWorkManager.schedule(new EventLogger(context, useLowLatency, sessionMetadata), delayMillis);
      }
      if (!sessionlessMetadata.isEmpty()) {
        long delayMillis = client.getLong(ChangeSafetyTestLogging.CHANGE_SAFETY_TEST_EVENT_LOG_DELAY_MILLIS_PARAM_SESSIONLESS);
        boolean useLowLatency = client.getBoolean(ChangeSafetyTestLogging.LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM_SESSIONLESS);
        asyncWorkManager.schedule(new EventLogger(context, useLowLatency, sessionlessMetadata), delayMillis);
      }
    }

    @Override
    public void doWork() {
      // The list built at scheduling time is logged as it is, with the low-latency choice that was
      // fixed when this worker was created.
      DeviceConfigTelemetryLogger.logChangeSafetyTestEvent(mContext, mUseLowLatency, mEventMetadata);
    }

    public EventLogger(Context context, boolean useLowLatency, List eventMetadata) {
      super(context);
      mContext = context;
      mUseLowLatency = useLowLatency;
      mEventMetadata = eventMetadata;
    }
  }
}
