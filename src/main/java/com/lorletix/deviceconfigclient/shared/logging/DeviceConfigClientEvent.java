package com.lorletix.deviceconfigclient.shared.logging;

import app.broadcast.actions.AnalyticsEvent2;
import app.broadcast.actions.AnalyticsEventFactory;
import app.broadcast.actions.Logger;
import app.broadcast.actions.UnifiedTelemetryLoggerFactory;

import android.content.Context;
import android.util.Log;

import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

import util.UniverseType;

/**
 * One telemetry event of the device-config client or service. Sampling is decided once, at
 * construction: rate 1 or more always logs, otherwise the event logs with probability rate. The
 * setters collect the event's fields in mExtras, in the order they are set, and log() sends them
 * when the event is sampled in: through the platform telemetry, as the event CLIENT_EVENT_NAME
 * (or SERVICE_EVENT_NAME) with the sub-event's name under "sub_event" and each field set to a
 * value under its key.
 */
public class DeviceConfigClientEvent {
    public static final String TAG = "DeviceConfigClientEvent";
    public static final String CLIENT_EVENT_NAME = "device_config_client_event";
    public static final String SERVICE_EVENT_NAME = "device_config_service_event";
    public static final String CHANGE_SAFETY_TEST_EVENT_NAME = "device_config_change_safety_test";

    public final Context mContext;
    public final float mLoggingRate;
    /** The client or service sub-event, by name. */
    public final String mSubEvent;
    /** True for events of the config service, false for those of a client process. */
    public final boolean mFromService;
    public final boolean mShouldLog;
    /** Set by whoever read mShouldLog, to record that the sampling result was checked. */
    public boolean mShouldLogCalled;
    public final Map<String, Object> mExtras = new LinkedHashMap<>();

    public DeviceConfigClientEvent(Context context, float loggingRate, DeviceConfigClientSubEvent subEvent) {
        this(context, loggingRate, subEvent.name(), false);
    }

    public DeviceConfigClientEvent(Context context, float loggingRate, DeviceConfigServiceSubEvent subEvent) {
        this(context, loggingRate, subEvent.name(), true);
    }

    private DeviceConfigClientEvent(Context context, float loggingRate, String subEvent, boolean fromService) {
        mContext = context;
        mLoggingRate = loggingRate;
        mSubEvent = subEvent;
        mFromService = fromService;
        mShouldLog = isSampledIn(loggingRate);
    }

    static boolean isSampledIn(float loggingRate) {
        return loggingRate >= 1f || ThreadLocalRandom.current().nextFloat() < loggingRate;
    }

    private void put(String key, Object value) {
        mExtras.put(key, value);
    }

    public void setDebugOnlyJson(JSONObject debugJson) {
        put("debug_json", debugJson == null ? null : debugJson.toString());
    }

    public void setDuration(long duration) {
        put("duration", duration);
    }

    public void setErrorMessage(String errorMessage) {
        put("error_message", errorMessage);
    }

    /** The exception's class, message and stack trace. */
    public void setException(Throwable e) {
        put("exception", Log.getStackTraceString(e));
    }

    public void setExceptionStackTraceOnly(Throwable e) {
        StringBuilder stack = new StringBuilder();
        if (e != null) {
            for (StackTraceElement element : e.getStackTrace()) {
                stack.append(element).append('\n');
            }
        }
        put("exception_stack_trace", stack.toString());
    }

    /** The exception's class and message, without its stack. */
    public void setExceptionSummary(Throwable e) {
        put("exception", String.valueOf(e));
    }

    public void setFailureCount(int failureCount) {
        put("failure_count", failureCount);
    }

    public void setInAutomation(boolean inAutomation) {
        put("in_automation", inAutomation);
    }

    public void setIsSuccessful(boolean isSuccessful) {
        put("is_successful", isSuccessful);
    }

    public void setLatency(long latency) {
        put("latency", latency);
    }

    public void setLatencyMicroSeconds(long latencyMicroSeconds) {
        put("latency_micro_seconds", latencyMicroSeconds);
    }

    public void setLoggingId(String loggingId) {
        put("logging_id", loggingId);
    }

    public void setMobileConfigFetchRetryCount(int retryCount) {
        put("mobile_config_fetch_retry_count", retryCount);
    }

    public void setOldLoggingId(String oldLoggingId) {
        put("old_logging_id", oldLoggingId);
    }

    public void setOldValue(String oldValue) {
        put("old_value", oldValue);
    }

    public void setOtaVersion(int otaVersion) {
        put("ota_version", otaVersion);
    }

    /** The package the event is about, such as the receiver of a push. */
    public void setPackageNameTo(String packageName) {
        put("package_name_to", packageName);
    }

    /** The param's value type and its name. */
    public void setParam(ValueType valueType, String paramName) {
        put("value_type", String.valueOf(valueType));
        setParamName(paramName);
    }

    public void setParamName(String paramName) {
        put("param_name", paramName);
    }

    public void setProcessName(String processName) {
        put("process_name", processName);
    }

    public void setServerEvalTimestamp(Long serverEvalTimestamp) {
        put("server_eval_timestamp", serverEvalTimestamp);
    }

    public void setServicePushId(long servicePushId) {
        put("service_push_id", servicePushId);
    }

    public void setSessionless(Boolean sessionless) {
        put("sessionless", sessionless);
    }

    public void setSource(String source) {
        put("source", source);
    }

    public void setStartTime(long startTime) {
        put("start_time", startTime);
    }

    public void setUniverseType(UniverseType universeType) {
        put("universe_type", String.valueOf(universeType));
    }

    public void setValue(String value) {
        put("value", value);
    }

    public void setValuePropagationMechanism(ValuePropagationMechanism valuePropagationMechanism) {
        put("value_propagation_mechanism", String.valueOf(valuePropagationMechanism));
    }

    public void setValueSource(String valueSource) {
        put("value_source", valueSource);
    }

    /** Sends the event when it was sampled in; does nothing otherwise. */
    public void log() {
        if (!mShouldLogCalled) {
            Logger.warn(TAG, mSubEvent + ": logged without a sampling check");
        }
        if (!mShouldLog) {
            return;
        }
        Logger.info(TAG, (mFromService ? "service " : "client ") + mSubEvent + " rate=" + mLoggingRate + " " + mExtras);
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("sub_event", mSubEvent);
        extras.putAll(mExtras);
        report(mContext, mFromService ? SERVICE_EVENT_NAME : CLIENT_EVENT_NAME, extras, false);
    }

    /**
     * Sends one event to the platform telemetry, on the reactive channel when asked; extras
     * without a value are left out.
     */
    static void report(Context context, String name, Map<String, Object> extras, boolean reactive) {
        AnalyticsEvent2 event = AnalyticsEventFactory.createEvent(name);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            if (extra.getValue() != null) {
                event.setExtra(extra.getValue(), extra.getKey());
            }
        }
        UnifiedTelemetryLoggerFactory.createLogger(context).reportEvent(event, reactive);
    }

    /**
     * The change-safety test event: the params that asked for it, each with its value when it has
     * one (true for a flag). log(useLowLatency) sends it as CHANGE_SAFETY_TEST_EVENT_NAME, on the
     * reactive (low-latency) channel when asked.
     */
    public static class ChangeSafetyTestEvent {
        public final Context mContext;
        public final boolean mShouldLog;
        public List<Metadata> mMetadata;

        public ChangeSafetyTestEvent(Context context, float loggingRate) {
            mContext = context;
            mShouldLog = isSampledIn(loggingRate);
        }

        public void setMetadata(List metadata) {
            mMetadata = metadata;
        }

        public void log(boolean useLowLatency) {
            if (mShouldLog) {
                Logger.info(TAG, "client CHANGE_SAFETY_TEST lowLatency=" + useLowLatency + " " + mMetadata);
                Map<String, Object> extras = new LinkedHashMap<>();
                for (Metadata metadata : mMetadata) {
                    extras.put(metadata.mParamName, metadata.mValue != null ? metadata.mValue : Boolean.TRUE);
                }
                report(mContext, CHANGE_SAFETY_TEST_EVENT_NAME, extras, useLowLatency);
            }
        }

        /** One param of the event, and its value (null for a flag). */
        public static class Metadata {
            public final String mParamName;
            public final Double mValue;

            public Metadata(String paramName, Double value) {
                mParamName = paramName;
                mValue = value;
            }

            @Override
            public String toString() {
                return mParamName + "=" + mValue;
            }
        }
    }
}
