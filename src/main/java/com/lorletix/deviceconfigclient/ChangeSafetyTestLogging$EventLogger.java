package com.lorletix.deviceconfigclient;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.List;

/**
 * Logs one change safety test event that carries the metadata of one list.
 */
public class ChangeSafetyTestLogging$EventLogger extends AsyncWorker {
    public final List mEventMetadata;
    public final Context mContext;
    public final boolean mUseLowLatency;

    /**
     * Each non-empty list gets its own worker, delay and low-latency flag from the matching
     * session or sessionless param, so the two events can be sent at different times. Empty lists
     * schedule nothing.
     */
    public static void scheduleLog(Context context, DeviceConfigClient.AsyncWorkManager asyncWorkManager, DeviceConfigClient client, List sessionMetadata, List sessionlessMetadata) {
        if (!sessionMetadata.isEmpty()) {
            long delayMillis = client.getLong(ChangeSafetyTestLogging.CHANGE_SAFETY_TEST_EVENT_LOG_DELAY_MILLIS_PARAM);
            boolean useLowLatency = client.getBoolean(ChangeSafetyTestLogging.LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM);
            asyncWorkManager.schedule(new ChangeSafetyTestLogging$EventLogger(context, useLowLatency, sessionMetadata), delayMillis);
        }
        if (!sessionlessMetadata.isEmpty()) {
            long delayMillis = client.getLong(ChangeSafetyTestLogging.CHANGE_SAFETY_TEST_EVENT_LOG_DELAY_MILLIS_PARAM_SESSIONLESS);
            boolean useLowLatency = client.getBoolean(ChangeSafetyTestLogging.LOG_CHANGE_SAFETY_TEST_EVENT_WITH_LOW_LATENCY_PARAM_SESSIONLESS);
            asyncWorkManager.schedule(new ChangeSafetyTestLogging$EventLogger(context, useLowLatency, sessionlessMetadata), delayMillis);
        }
    }

    @Override
    public void doWork() {
        DeviceConfigTelemetryLogger.logChangeSafetyTestEvent(mContext, mUseLowLatency, mEventMetadata);
    }

    public ChangeSafetyTestLogging$EventLogger(Context context, boolean useLowLatency, List eventMetadata) {
        super(context);
        mContext = context;
        mUseLowLatency = useLowLatency;
        mEventMetadata = eventMetadata;
    }
}
