/*
 * Turns device-config client and service occurrences (subscriptions, fetches, cache work,
 * parameter reads, exposures, config pushes, manager errors) into sampled telemetry events. Nearly
 * every public method builds one DeviceConfigClientEvent for a client or service sub-event at a
 * chosen sampling rate. It reads the event's mShouldLog flag and, only when that flag is true,
 * fills fields and an optional debug JSON object and calls log(). Several static fields are shared
 * by every call: five sampling rates, an OTA version and a process name. The setters at the end
 * change them, and they affect events created after the change.
 */
package com.lorletix.deviceconfigclient.shared.logging;

import app.broadcast.actions.ObjectUtils;
import app.broadcast.actions.Logger;
import util.ParamDescriptor;
import app.broadcast.actions.StringConcat;
import util.UniverseType;

import android.content.Context;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.Constants;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state and every member is static, so callers use it as a set of logging
 * functions over the shared static fields.
 */
public class DeviceConfigTelemetryLogger {
    /**
     * The fixed rate for events that must not be thinned. Methods that pass this constant, such as
     * the emergency-push, cache-created, time-to-startup and push-to-client loggers, are not
     * affected by any of the rate setters below.
     */
    public static final float LOGGING_RATE_NO_SAMPLING = 1.0f;
    public static final String TAG = "DeviceConfigTelemetryLogger";
    public static final String UNKNOWN_LOGGING_ID_FOR_SERVICE_VALUE = "unknown_logging_id_for_service_value";
    public static final boolean sDebugLogs = false;
    /**
     * Rate for debug-level events. It starts at 0.01f and is changed only by
     * setDebugLogSamplingRate. The session-based and sessionless fetch events,
     * fetch-on-config-changed, build-version-map errors, client instance creation and shutdown use
     * it.
     */
    public static float sLoggingRateDebug = 0.01f;
    /**
     * Rate for most error events, whether they are built through ObjectUtils or through the
     * constructor. It starts with no sampling and is changed only by setErrorLogSamplingRate.
     */
    public static float sLoggingRateError = LOGGING_RATE_NO_SAMPLING;
    /**
     * Rate for exposure events: service-side exposure logging, send-exposure and the calls that
     * hand exposures to the config library. It is changed only by setExposureLogSamplingRate.
     */
    public static float sLoggingRateExposure = LOGGING_RATE_NO_SAMPLING;
    /**
     * Rate for value-freshness events: new values handed to callers and returned values that later
     * went stale. It is changed only by setFreshnessLogSamplingRate.
     */
    public static float sLoggingRateFreshness = LOGGING_RATE_NO_SAMPLING;
    /**
     * Rate for success-type events, such as subscribe and fetch success, cache size, service
     * connection, default and service value reads, and freeze or unfreeze. It is changed only by
     * setSuccessLogSamplingRate.
     */
    public static float sLoggingRateSuccess = LOGGING_RATE_NO_SAMPLING;
    /**
     * OTA version copied onto subscribe, value-read, client-creation and config-fetch events. It
     * stays 0 until setOtaVersion is called, so events logged earlier carry 0.
     */
    public static int sOtaVersion;
    /**
     * Process name copied onto value-read and fetch events. It stays null until setProcessName
     * receives a non-null name.
     */
    public static String sProcessName;

    /**
     * Shared body for the four emergency-push reboot loggers. It always uses the no-sampling rate
     * and records the two elapsed-time readings in debug JSON. It attaches the exception only when
     * one is passed.
     */
    public static void logEmergencyPushRebootEvent(Context context, DeviceConfigServiceSubEvent subEvent, long elapsedPriorTimeMillis, long elapsedCurrentTimeMillis, Exception exception) {
        // The rate is fixed here, so changing the error or debug rates never thins reboot events.
        DeviceConfigClientEvent rebootEventForService = ObjectUtils.newServiceEvent(context, subEvent, LOGGING_RATE_NO_SAMPLING);
        if (rebootEventForService.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("elapsedStartTimeMillis", elapsedPriorTimeMillis);
                debugJson.put("elapsedCurrentTimeMillis", elapsedCurrentTimeMillis);
                // The JSON is attached inside the try block. If either put throws, the event is
                // still logged, but without debug JSON.
                rebootEventForService.setDebugOnlyJson(debugJson);
            } catch (JSONException e) {
                Logger.logError(TAG, "logEmergencyPushRebootEvent: exception while constructing json", e);
            }
            // Only the failure wrapper passes a non-null exception. The intent, canceled and
            // pre-reboot wrappers pass null, so no exception field is set for them.
            if (exception != null) {
                rebootEventForService.setException(exception);
            }
            rebootEventForService.log();
        }
    }

    /**
     * Records the reboot intent stage by reusing the shared helper with no exception.
     */
    public static void logEmergencyPushPreRebootIntent(Context context, long elapsedStartTimeMillis, long elapsedCurrentTimeMillis) {
        logEmergencyPushRebootEvent(context, DeviceConfigServiceSubEvent.EMERGENCY_PUSH_PRE_REBOOT_INTENT, elapsedStartTimeMillis, elapsedCurrentTimeMillis, null);
    }

    public static void logEmergencyPushRebootCanceled(Context context, long elapsedStartTimeMillis, long elapsedCurrentTimeMillis) {
        logEmergencyPushRebootEvent(context, DeviceConfigServiceSubEvent.EMERGENCY_PUSH_REBOOT_CANCELED, elapsedStartTimeMillis, elapsedCurrentTimeMillis, null);
    }

    /**
     * The only reboot wrapper that forwards an exception to the shared helper.
     */
    public static void logEmergencyPushRebootFailure(Context context, long elapsedStartTimeMillis, long elapsedCurrentTimeMillis, Exception exception) {
        logEmergencyPushRebootEvent(context, DeviceConfigServiceSubEvent.EMERGENCY_PUSH_REBOOT_FAILURE, elapsedStartTimeMillis, elapsedCurrentTimeMillis, exception);
    }

    public static void logEmergencyPushPreReboot(Context context, long elapsedStartTimeMillis, long elapsedCurrentTimeMillis) {
        logEmergencyPushRebootEvent(context, DeviceConfigServiceSubEvent.EMERGENCY_PUSH_PRE_REBOOT, elapsedStartTimeMillis, elapsedCurrentTimeMillis, null);
    }

    /**
     * Summarises one handled emergency push: what changed, what was pushed to clients, which
     * configs asked for a reboot, the idle wait before rebooting and the start and end readings.
     * It is always unsampled.
     */
    public static void logEmergencyPushHandled(Context context, Map configsChanged, Map configsPushedToClients, Set configsRequestingReboot, long idleDurationToRebootMinutes, long elapsedStartTimeMillis, long elapsedEndTimeMillis) {
        DeviceConfigClientEvent emergencyPushEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.EMERGENCY_PUSH_HANDLED, LOGGING_RATE_NO_SAMPLING);
        if (emergencyPushEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                // The collections are placed as JSON values as they are. With org.json, a null
                // argument removes the key instead of storing a value, so a null map or set is
                // simply absent from the debug JSON.
                debugJson.put("configsChanged", configsChanged);
                debugJson.put("configsPushedToClients", configsPushedToClients);
                debugJson.put("configsRequestingReboot", configsRequestingReboot);
                debugJson.put("idleDurationToRebootMinutes", idleDurationToRebootMinutes);
                debugJson.put("elapsedStartTimeMillis", elapsedStartTimeMillis);
                debugJson.put("elapsedEndTimeMillis", elapsedEndTimeMillis);
                // As in the reboot helper, the JSON is attached only if every put succeeded. The
                // event itself is logged either way.
                emergencyPushEvent.setDebugOnlyJson(debugJson);
            } catch (JSONException e) {
                Logger.logError(TAG, "logEmergencyPushHandled: exception while constructing json", e);
            }
            emergencyPushEvent.log();
        }
    }

    /**
     * Overload for a subscribe attempt that threw. The Logger error line is written before the
     * sampling check, so every failure reaches the local log even when the telemetry event is
     * dropped.
     */
    public static void logSubscribeFailure(Context context, Exception e, int subscribeFailureCount, int consecutiveSuccessCount) {
        DeviceConfigClientEvent subscribeFailureEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.SUBSCRIBE_FAILURE);
        Logger.logError(TAG, "subscribe() threw an exception", e);
        // Constructor-built events get mShouldLogCalled set here before mShouldLog is read. The
        // same two steps follow each direct constructor call in this class.
        subscribeFailureEvent.mShouldLogCalled = true;
        if (subscribeFailureEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                // The key is named subscribeSuccessCount, but it holds consecutiveSuccessCount.
                // The failure count goes separately through setFailureCount.
                debugJson.put("subscribeSuccessCount", consecutiveSuccessCount);
            } catch (JSONException jsonException) {
                Logger.logException(TAG, "logSubscribeFailure: Exception while constructing json.", jsonException);
            }
            subscribeFailureEvent.setException(e);
            subscribeFailureEvent.setFailureCount(subscribeFailureCount);
            subscribeFailureEvent.setOtaVersion(sOtaVersion);
            // The debug JSON is attached even if the put above threw. In that case the object may
            // lack the success-count key.
            subscribeFailureEvent.setDebugOnlyJson(debugJson);
            subscribeFailureEvent.log();
        }
    }

    /**
     * Records a successful subscribe at the success rate with the latency in milliseconds, the
     * running failure count and the OTA version. Debug JSON carries the consecutive-success count.
     */
    public static void logSubscribeSuccess(Context context, int subscribeFailureCount, int consecutiveSuccessCount, long latencyMs) {
        DeviceConfigClientEvent subscribeSuccessEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.SUBSCRIBE_SUCCESS, sLoggingRateSuccess);
        if (subscribeSuccessEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("subscribeSuccessCount", consecutiveSuccessCount);
            } catch (JSONException e) {
                Logger.logException(TAG, "logSubscribeSuccess: Exception while constructing json.", e);
            }
            subscribeSuccessEvent.setFailureCount(subscribeFailureCount);
            subscribeSuccessEvent.setLatency(latencyMs);
            subscribeSuccessEvent.setOtaVersion(sOtaVersion);
            subscribeSuccessEvent.setDebugOnlyJson(debugJson);
            subscribeSuccessEvent.log();
        }
    }

    /**
     * Overload for a failure reported as a message, not an exception. The warning is written
     * unconditionally, and the message becomes the event's error message.
     */
    public static void logSubscribeFailure(Context context, String message, int subscribeFailureCount, int consecutiveSuccessCount) {
        DeviceConfigClientEvent subscribeFailureEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.SUBSCRIBE_FAILURE);
        Logger.logWarningFormat(TAG, "onFailure(%s)", ObjectUtils.newArgs(message, 1));
        subscribeFailureEvent.mShouldLogCalled = true;
        if (subscribeFailureEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("subscribeSuccessCount", consecutiveSuccessCount);
            } catch (JSONException e) {
                Logger.logException(TAG, "logSubscribeFailure: Exception while constructing json.", e);
            }
            subscribeFailureEvent.setErrorMessage(message);
            subscribeFailureEvent.setFailureCount(subscribeFailureCount);
            subscribeFailureEvent.setDebugOnlyJson(debugJson);
            subscribeFailureEvent.log();
        }
    }

    /**
     * Service-side subscribe failure at the error rate. It records only the exception summary, not
     * a full exception, and the Logger error line is written whatever the sampling decision.
     */
    public static void logServiceSubscribeFailure(Context context, Exception e) {
        DeviceConfigClientEvent subscribeFailureEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_SUBSCRIBE_FAILURE);
        Logger.logError(TAG, "MCS subscribe() threw an exception", e);
        subscribeFailureEvent.mShouldLogCalled = true;
        if (subscribeFailureEvent.mShouldLog) {
            subscribeFailureEvent.setExceptionSummary(e);
            subscribeFailureEvent.log();
        }
    }

    /**
     * Records a subscribe request that named an invalid universe. invalidUniverseType must be
     * non-null, because both the catch block and the final warning call toString on it.
     */
    public static void logSubscribeWithInvalidUniverse(Context context, UniverseType invalidUniverseType, String packageName) {
        DeviceConfigClientEvent subscribeWithInvalidUniverseTypeEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_SUBSCRIBE_WITH_INVALID_UNIVERSE);
        subscribeWithInvalidUniverseTypeEvent.mShouldLogCalled = true;
        if (subscribeWithInvalidUniverseTypeEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                // With org.json, a null packageName removes the key instead of storing a value, so
                // the record then has only the universe entry.
                debugJson.put("universeType", invalidUniverseType);
                debugJson.put("packageName", packageName);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logSubscribeWithInvalidUniverse: exception while constructing json for universe '%s' and package '%s'", e, invalidUniverseType.toString(), packageName);
            }
            subscribeWithInvalidUniverseTypeEvent.setDebugOnlyJson(debugJson);
            subscribeWithInvalidUniverseTypeEvent.log();
            // The warning comes after log() and inside the sampling check, so it appears in the
            // local log only for sampled requests.
            Logger.logWarningFormat(TAG, "Received a subscribe request with invalid universe '%s' from package '%s'", invalidUniverseType.toString(), packageName);
        }
    }

    /**
     * Derives offsets of the first sessionless fetch from accessor init, from the Wi-Fi connection
     * readings and from its own start. For example, with init 1000, start 1500, end 1800, Wi-Fi
     * start 1200 and Wi-Fi end -1, it records 500, 800, 300, -1 and a duration of 300.
     */
    public static void logTimeToFirstSessionlessFetch(Context context, long accessorInitTimeElapsedMillis, long firstSessionlessFetchStartElapsedMillis, long firstSessionlessFetchEndElapsedMillis, long firstFetchWifiConnectionStartTimeElapsedMillis, long firstFetchWifiConnectionEndTimeElapsedMillis, String fetchMethod) {
        // All inputs are elapsed-time readings on one clock. If the fetch started before init, the
        // subtraction yields a negative offset, and nothing clamps it.
        long startElapsedMillisSinceAccessorInit = firstSessionlessFetchStartElapsedMillis - accessorInitTimeElapsedMillis;
        long endElapsedMillisSinceAccessorInit = firstSessionlessFetchEndElapsedMillis - accessorInitTimeElapsedMillis;
        // -1 is the sentinel for a missing Wi-Fi reading. It is copied through unchanged so that
        // no offset is computed from it.
        long startElapsedMillisSinceWifiConnection = -1;
        if (firstFetchWifiConnectionStartTimeElapsedMillis != -1) {
            startElapsedMillisSinceWifiConnection = firstSessionlessFetchStartElapsedMillis - firstFetchWifiConnectionStartTimeElapsedMillis;
        }
        long endElapsedMillisSinceWifiConnection = -1;
        if (firstFetchWifiConnectionEndTimeElapsedMillis != -1) {
            endElapsedMillisSinceWifiConnection = firstSessionlessFetchEndElapsedMillis - firstFetchWifiConnectionEndTimeElapsedMillis;
        }
        long fetchDurationMillis = firstSessionlessFetchEndElapsedMillis - firstSessionlessFetchStartElapsedMillis;
        // All the offsets above are computed before the sampling check, so that work is done even
        // when the event is dropped.
        DeviceConfigClientEvent timeToFirstFetchEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_TIME_TO_FIRST_SESSIONLESS_FETCH, LOGGING_RATE_NO_SAMPLING);
        if (timeToFirstFetchEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("startElapsedMillisSinceAccessorInit", startElapsedMillisSinceAccessorInit);
                debugJson.put("endElapsedMillisSinceAccessorInit", endElapsedMillisSinceAccessorInit);
                debugJson.put("startElapsedMillisSinceWifiConnection", startElapsedMillisSinceWifiConnection);
                debugJson.put("endElapsedMillisSinceWifiConnection", endElapsedMillisSinceWifiConnection);
                debugJson.put("fetchDurationMillis", fetchDurationMillis);
                debugJson.put("fetchMethod", fetchMethod);
            } catch (JSONException e) {
                Logger.logException(TAG, "logTimeToFirstSessionlessFetch: exception while constructing json", e);
            }
            timeToFirstFetchEvent.setDebugOnlyJson(debugJson);
            timeToFirstFetchEvent.log();
        }
    }

    /**
     * Session-based counterpart of the sessionless logger that adds two login offsets. For
     * example, with fetch start 1500, end 1800, login start 1400 and login end 1450,
     * startElapsedMillisSinceLoginEvent is 100 and endElapsedMillisSinceLoginEvent is 350.
     */
    public static void logTimeToFirstSessionbasedFetch(Context context, long accessorInitTimeElapsedMillis, long firstSessionbasedFetchStartElapsedMillis, long firstSessionbasedFetchEndElapsedMillis, long firstFetchWifiConnectionStartTimeElapsedMillis, long firstFetchWifiConnectionEndTimeElapsedMillis, long firstFetchLoginStartElapsedMillis, long firstFetchLoginEndElapsedMillis, String fetchMethod) {
        DeviceConfigClientEvent timeToFirstFetchEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_TIME_TO_FIRST_SESSIONBASED_FETCH, LOGGING_RATE_NO_SAMPLING);
        if (timeToFirstFetchEvent.mShouldLog) {
            // Here the offsets are computed only after the sampling check passes, unlike the
            // sessionless logger.
            long startElapsedMillisSinceAccessorInit = firstSessionbasedFetchStartElapsedMillis - accessorInitTimeElapsedMillis;
            long endElapsedMillisSinceAccessorInit = firstSessionbasedFetchEndElapsedMillis - accessorInitTimeElapsedMillis;
            long startElapsedMillisSinceWifiConnection = -1;
            if (firstFetchWifiConnectionStartTimeElapsedMillis != -1) {
                startElapsedMillisSinceWifiConnection = firstSessionbasedFetchStartElapsedMillis - firstFetchWifiConnectionStartTimeElapsedMillis;
            }
            long endElapsedMillisSinceWifiConnection = -1;
            if (firstFetchWifiConnectionEndTimeElapsedMillis != -1) {
                endElapsedMillisSinceWifiConnection = firstSessionbasedFetchEndElapsedMillis - firstFetchWifiConnectionEndTimeElapsedMillis;
            }
            // Each login offset keeps the -1 sentinel when its input is -1, in the same way as the
            // Wi-Fi offsets.
            long startElapsedMillisSinceLoginEvent = -1;
            if (firstFetchLoginStartElapsedMillis != -1) {
                startElapsedMillisSinceLoginEvent = firstSessionbasedFetchStartElapsedMillis - firstFetchLoginStartElapsedMillis;
            }
            long endElapsedMillisSinceLoginEvent = -1;
            if (firstFetchLoginEndElapsedMillis != -1) {
                endElapsedMillisSinceLoginEvent = firstSessionbasedFetchEndElapsedMillis - firstFetchLoginEndElapsedMillis;
            }
            long fetchDurationMillis = firstSessionbasedFetchEndElapsedMillis - firstSessionbasedFetchStartElapsedMillis;
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("startElapsedMillisSinceAccessorInit", startElapsedMillisSinceAccessorInit);
                debugJson.put("endElapsedMillisSinceAccessorInit", endElapsedMillisSinceAccessorInit);
                debugJson.put("startElapsedMillisSinceWifiConnection", startElapsedMillisSinceWifiConnection);
                debugJson.put("endElapsedMillisSinceWifiConnection", endElapsedMillisSinceWifiConnection);
                debugJson.put("startElapsedMillisSinceLoginEvent", startElapsedMillisSinceLoginEvent);
                debugJson.put("endElapsedMillisSinceLoginEvent", endElapsedMillisSinceLoginEvent);
                debugJson.put("fetchDurationMillis", fetchDurationMillis);
                debugJson.put("fetchMethod", fetchMethod);
            } catch (JSONException e) {
                Logger.logException(TAG, "logTimeToFirstSessionbasedFetch: exception while constructing json", e);
            }
            timeToFirstFetchEvent.setDebugOnlyJson(debugJson);
            timeToFirstFetchEvent.log();
        }
    }

    /**
     * Records an exposure whose logging id had an invalid format. The id is stored as the event's
     * logging id.
     */
    public static void logExposureInvalidFormatError(Context context, String loggingId) {
        DeviceConfigClientEvent exposureInvalidFormatErrorEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_EXPOSURE_INVALID_FORMAT_ERROR, sLoggingRateError);
        if (exposureInvalidFormatErrorEvent.mShouldLog) {
            exposureInvalidFormatErrorEvent.setLoggingId(loggingId);
            exposureInvalidFormatErrorEvent.log();
        }
    }

    /**
     * Emergency session-based fetch at the debug rate. It records success, duration and retry
     * count, and the fetch kind goes into debug JSON as "async" or "sync".
     */
    public static void logMobileConfigEmergencyFetchSessionbased(Context context, boolean async, boolean success, String errorMessage, long duration, int retryCount) {
        DeviceConfigClientEvent emergencyFetchEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_EMERGENCY_FETCH_SESSIONBASED, sLoggingRateDebug);
        if (emergencyFetchEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("fetchType", async ? "async" : "sync");
                // Attached only if the put succeeded. A JSON failure leaves the event without a
                // fetch type but still logged.
                emergencyFetchEvent.setDebugOnlyJson(debugJson);
            } catch (JSONException e) {
                Logger.logException(TAG, "logMobileConfigEmergencyFetchSessionbased: exception while constructing json", e);
            }
            emergencyFetchEvent.setIsSuccessful(success);
            emergencyFetchEvent.setDuration(duration);
            emergencyFetchEvent.setMobileConfigFetchRetryCount(retryCount);
            // errorMessage is used only on failure. A message passed with success true is ignored.
            if (!success) {
                emergencyFetchEvent.setErrorMessage(errorMessage);
            }
            emergencyFetchEvent.log();
        }
    }

    /**
     * The warning is unconditional. The retry count reaches telemetry only when the error-rate
     * sample keeps the event.
     */
    public static void logMobileConfigFetchFailure(Context context, int retryCount) {
        DeviceConfigClientEvent fetchFailureEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_FETCH_FAILURE);
        Logger.logWarning(TAG, "Mobile Config fetch has failed");
        fetchFailureEvent.mShouldLogCalled = true;
        if (fetchFailureEvent.mShouldLog) {
            fetchFailureEvent.setMobileConfigFetchRetryCount(retryCount);
            fetchFailureEvent.log();
        }
    }

    /**
     * Records the parameters that triggered a fetch on config change by storing their string form
     * in the param-name field.
     */
    public static void logMobileConfigFetchOnConfigChanged(Context context, String[] overrideParms) {
        DeviceConfigClientEvent fetchOnConfigChangedEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_FETCH_ON_CONFIG_CHANGED, sLoggingRateDebug);
        if (fetchOnConfigChangedEvent.mShouldLog) {
            // Arrays.toString gives, for example, "[a, b]" for {"a","b"} and "null" for a null
            // array, so a null argument does not throw here.
            fetchOnConfigChangedEvent.setParamName(Arrays.toString(overrideParms));
            fetchOnConfigChangedEvent.log();
        }
    }

    public static void logMobileConfigFetchSessionbased(Context context, boolean fetchSuccessful, long sessionbasedFetchIntervalMs, int retryCount) {
        // This event is logged for both outcomes. setIsSuccessful
        // below is what tells a success from a failure.
        DeviceConfigClientEvent fetchEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, DeviceConfigServiceSubEvent.MOBILE_CONFIG_FETCH_SESSIONBASED);
        if (!fetchSuccessful) {
            // The second slot of the returned array is overwritten with the interval, so the
            // message prints the retry count first and the interval second. This formatting
            // happens only for failures and before the sampling check.
            Object[] args = ObjectUtils.newIntArgs(2, retryCount);
            args[1] = sessionbasedFetchIntervalMs;
            Logger.logInfoFormat(TAG, "Mobile Config fetch sessionbased config has failed on %s retry in %s ms", args);
        }
        fetchEvent.mShouldLogCalled = true;
        if (fetchEvent.mShouldLog) {
            fetchEvent.setIsSuccessful(fetchSuccessful);
            // The interval, not a measured fetch time, fills the duration field.
            fetchEvent.setDuration(sessionbasedFetchIntervalMs);
            fetchEvent.setMobileConfigFetchRetryCount(retryCount);
            fetchEvent.log();
        }
    }

    /**
     * Fetch success at the success rate, carrying only the retry count.
     */
    public static void logMobileConfigFetchSuccess(Context context, int retryCount) {
        DeviceConfigClientEvent fetchSuccessEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_FETCH_SUCCESS, sLoggingRateSuccess);
        if (fetchSuccessEvent.mShouldLog) {
            fetchSuccessEvent.setMobileConfigFetchRetryCount(retryCount);
            fetchSuccessEvent.log();
        }
    }

    /**
     * The removal count arrives as a String and is stored in the param-name field, since the event
     * has no count field here.
     */
    public static void logParamsRemovedFromCache(Context context, String numParamsRemoved) {
        DeviceConfigClientEvent paramsRemovedEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.PARAMS_REMOVED_FROM_CACHE, LOGGING_RATE_NO_SAMPLING);
        if (paramsRemovedEvent.mShouldLog) {
            paramsRemovedEvent.setParamName(numParamsRemoved);
            paramsRemovedEvent.log();
        }
    }

    /**
     * Cache write failure at the error rate. The Logger warning is written only after a sampled
     * event is logged, so unsampled failures leave no local trace from this method.
     */
    public static void logFailureToWriteCache(Context context, Exception e) {
        DeviceConfigClientEvent failureToWriteCacheEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.FAILURE_TO_WRITE_CACHE, sLoggingRateError);
        if (failureToWriteCacheEvent.mShouldLog) {
            failureToWriteCacheEvent.setException(e);
            failureToWriteCacheEvent.log();
            Logger.logWarning(TAG, "write cache threw an exception.");
        }
    }

    /**
     * Cache read failure at the error rate. Unlike the write path, it writes no Logger line.
     */
    public static void logFailureToReadCache(Context context, Exception e) {
        DeviceConfigClientEvent failureToReadCacheEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.FAILURE_TO_READ_CACHE, sLoggingRateError);
        if (failureToReadCacheEvent.mShouldLog) {
            failureToReadCacheEvent.setException(e);
            failureToReadCacheEvent.log();
        }
    }

    /**
     * Cache creation is never sampled, so each creation that passes the event's own check produces
     * one record.
     */
    public static void logCacheCreated(Context context) {
        DeviceConfigClientEvent cacheCreatedEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CACHE_CREATED, LOGGING_RATE_NO_SAMPLING);
        if (cacheCreatedEvent.mShouldLog) {
            cacheCreatedEvent.log();
        }
    }

    /**
     * Cache size at the success rate. The delay parameter is an int stored under
     * "measurementDelayMs".
     */
    public static void logCacheSize(Context context, int overallCacheSize, int measurementDelay) {
        DeviceConfigClientEvent cacheSizeEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CACHE_SIZE, sLoggingRateSuccess);
        if (cacheSizeEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("cacheSize", overallCacheSize);
                debugJson.put("measurementDelayMs", measurementDelay);
            } catch (JSONException e) {
                Logger.logError(TAG, "logCacheSize hit JSONException", e);
            }
            cacheSizeEvent.setDebugOnlyJson(debugJson);
            cacheSizeEvent.log();
        }
    }

    public static void logMissingDefaultFile(Context context, String expectedDefaultFile, Exception e) {
        DeviceConfigClientEvent missingDefaultEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.MISSING_DEFAULT_VALUES);
        // The expected file name goes to setLoggingMessage before the sampling check. Inside the
        // check it becomes the error message, and only the stack trace of e is attached.
        ObjectUtils.setLoggingMessage(missingDefaultEvent, expectedDefaultFile);
        if (missingDefaultEvent.mShouldLog) {
            missingDefaultEvent.setErrorMessage(expectedDefaultFile);
            missingDefaultEvent.setExceptionStackTraceOnly(e);
            missingDefaultEvent.log();
        }
    }

    /**
     * Local logging and filling of the event are both handed to ObjectUtils. This method reads no
     * mShouldLog flag and calls no log() itself.
     */
    public static void logNotSubscribedError(Context context, String errorMessage, String additionalInfo) {
        DeviceConfigClientEvent notSubscribedErrorEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.NOT_SUBSCRIBED);
        ObjectUtils.setLoggingMessage(notSubscribedErrorEvent, errorMessage);
        ObjectUtils.setValues(notSubscribedErrorEvent, errorMessage, additionalInfo);
    }

    /**
     * Same two-step shape as logNotSubscribedError, but with the service-not-connected sub-event.
     * The local is reused under the not-subscribed name.
     */
    public static void logServiceNotConnectedError(Context context, String errorMessage, String additionalInfo) {
        DeviceConfigClientEvent notSubscribedErrorEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.SERVICE_NOT_CONNECTED);
        ObjectUtils.setLoggingMessage(notSubscribedErrorEvent, errorMessage);
        ObjectUtils.setValues(notSubscribedErrorEvent, errorMessage, additionalInfo);
    }

    /**
     * Built through newClientEvent at the error rate, then handed to setValues with the message
     * and the parameter name.
     */
    public static void logMissingParamFromServiceFetch(Context context, String errorMessage, String paramName) {
        DeviceConfigClientEvent missingParamEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.MISSING_PARAM_FROM_SERVICE_FETCH, sLoggingRateError);
        ObjectUtils.setValues(missingParamEvent, errorMessage, paramName);
    }

    /**
     * After setParamNames, a sampled event carries the message as its error message and
     * additionalInfo in the param-name field.
     */
    public static void logIncorrectDefaultValue(Context context, String errorMessage, String additionalInfo) {
        DeviceConfigClientEvent incorrectDefaultValueEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INCORRECT_DEFAULT_VALUE);
        ObjectUtils.setParamNames(incorrectDefaultValueEvent, errorMessage, additionalInfo);
        if (incorrectDefaultValueEvent.mShouldLog) {
            incorrectDefaultValueEvent.setErrorMessage(errorMessage);
            incorrectDefaultValueEvent.setParamName(additionalInfo);
            incorrectDefaultValueEvent.log();
        }
    }

    /**
     * Handles both the param-name step and the value-filling step through ObjectUtils, with the
     * same arguments for each.
     */
    public static void logIncorrectTypeParam(Context context, String errorMessage, String additionalInfo) {
        DeviceConfigClientEvent incorrectParamTypeErrorEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INCORRECT_TYPE_PARAM);
        ObjectUtils.setParamNames(incorrectParamTypeErrorEvent, errorMessage, additionalInfo);
        ObjectUtils.setValues(incorrectParamTypeErrorEvent, errorMessage, additionalInfo);
    }

    /**
     * The argument order differs between the two helper calls: setParamNames receives the
     * parameter name first, while setValues receives the error details first.
     */
    public static void logUnknownParam(Context context, String paramName, String errorDetails) {
        DeviceConfigClientEvent unknownParamEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.UNKNOWN_PARAM);
        ObjectUtils.setParamNames(unknownParamEvent, paramName, errorDetails);
        ObjectUtils.setValues(unknownParamEvent, errorDetails, paramName);
    }

    /**
     * Uses the same INTERNAL_ERROR sub-event as both logInternalError overloads and
     * logUnknownMCType, so these events share one category.
     */
    public static void logInternalParamError(Context context, String errorMessage, String additionalInfo) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INTERNAL_ERROR);
        ObjectUtils.setParamNames(clientEvent, errorMessage, additionalInfo);
        ObjectUtils.setValues(clientEvent, errorMessage, additionalInfo);
    }

    /**
     * Logged at the debug rate, not the error rate. The sub-event itself is passed to
     * setParamNames together with the message.
     */
    public static void logInternalParamsMissing(Context context, String errorMessage) {
        DeviceConfigClientSubEvent subEvent = DeviceConfigClientSubEvent.INTERNAL_PARAMS_MISSING;
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, subEvent);
        ObjectUtils.setParamNames(clientEvent, subEvent, errorMessage);
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(errorMessage);
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Message overload. A sampled event is emitted through ObjectUtils.logEvent, not through log()
     * directly.
     */
    public static void logInternalError(Context context, String errorMessage) {
        DeviceConfigClientEvent internalErrorEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INTERNAL_ERROR);
        ObjectUtils.setLoggingMessage(internalErrorEvent, errorMessage);
        if (internalErrorEvent.mShouldLog) {
            internalErrorEvent.setErrorMessage(errorMessage);
            ObjectUtils.logEvent(internalErrorEvent);
        }
    }

    /**
     * Throwable overload. The Logger error line is unconditional, and the full throwable is
     * attached to sampled events.
     */
    public static void logInternalError(Context context, Throwable e) {
        DeviceConfigClientEvent internalErrorEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INTERNAL_ERROR);
        Logger.logError(TAG, "Internal client error: ", e);
        internalErrorEvent.mShouldLogCalled = true;
        if (internalErrorEvent.mShouldLog) {
            internalErrorEvent.setException(e);
            ObjectUtils.logEvent(internalErrorEvent);
        }
    }

    /**
     * e must be non-null, because getMessage is called on it. The error message is built from the
     * exception message and the caller's message, and only the stack trace is attached.
     */
    public static void logMobileConfigClientError(Context context, Exception e, String message) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.MOBILE_CONFIG_CLIENT_ERROR);
        Logger.errorFormat(TAG, "MobileConfigClientError: exception=%s", e);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(ObjectUtils.concat(": ", e.getMessage(), ObjectUtils.newStringBuilder(message)));
            clientEvent.setExceptionStackTraceOnly(e);
            clientEvent.log();
        }
    }

    /**
     * Message-only overload. The warning is unconditional, and the message is copied to the event
     * when sampled.
     */
    public static void logMobileConfigClientError(Context context, String errorMessage) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.MOBILE_CONFIG_CLIENT_ERROR);
        Logger.logWarningFormat(TAG, "MobileConfigClientError: %s", ObjectUtils.newArgs(errorMessage, 1));
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(errorMessage);
            clientEvent.log();
        }
    }

    /**
     * The warning uses a %d slot for the unit type and a %s slot for the universe. Sampled events
     * carry the unit type and in-use flag in debug JSON, and logWithUniverse finishes them.
     */
    public static void logMissingParamsMapHashError(Context context, UniverseType universeType, int unitType, boolean isInUse) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_MISSING_PARAMS_MAP_HASH_ERROR);
        Logger.logWarningFormat(TAG, "Unable to retrieve params map hash for manager. universeType: %s. unitType: %d.", universeType, Integer.valueOf(unitType));
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("unitType", unitType);
                debugJson.put("isInUse", isInUse);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logMissingParamsMapHashError: exception while constructing json. unitType: %d.", e, Integer.valueOf(unitType));
            }
            ObjectUtils.logWithUniverse(universeType, clientEvent, debugJson);
        }
    }

    /**
     * Same shape as the params-map hash error, but with the flatbuffer-hash sub-event and an
     * info-level local line.
     */
    public static void logMissingFlatbufferHash(Context context, UniverseType universeType, int unitType, boolean isInUse) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_MISSING_FLATBUFFER_HASH);
        Logger.logInfoFormat(TAG, "Unable to retrieve flatbuffer hash for manager. universeType: %s. unitType: %d.", universeType, Integer.valueOf(unitType));
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("unitType", unitType);
                debugJson.put("isInUse", isInUse);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logMissingFlatbufferHash: exception while constructing json. unitType: %d.", e, Integer.valueOf(unitType));
            }
            ObjectUtils.logWithUniverse(universeType, clientEvent, debugJson);
        }
    }

    /**
     * Records an unverified package found with a params map. The package is stored through
     * setPackageNameTo.
     */
    public static void logFoundUnverifiedPackageParamsMapError(Context context, String packageName) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.FOUND_UNVERIFIED_PACKAGE_PARAMS_MAP_ERROR, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            clientEvent.setPackageNameTo(packageName);
            clientEvent.log();
        }
    }

    /**
     * Result of a params-map delete at the debug rate. A null error is recorded as an empty
     * "exception" string, and the Logger error appears only for sampled events with a non-null
     * error.
     */
    public static void logDeleteV2Result(Context context, String packageName, String deleteResult, Exception error) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_DELETE_PARAMS_MAP_V2);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("package_name", packageName);
                debugJson.put("result", deleteResult);
                debugJson.put("exception", error != null ? error.toString() : "");
                if (error != null) {
                    Logger.errorFormat(TAG, "Error deleting V2: %s", error);
                }
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logDeleteV2ParamsMapResult: exception while constructing json with: %s %s %s", e, packageName, deleteResult, error);
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Never sampled. Only the success flag is recorded.
     */
    public static void logBroadcastDeviceConfigStatus(Context context, boolean success) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.BROADCAST_DEVICECONFIG_STATUS, LOGGING_RATE_NO_SAMPLING);
        if (clientEvent.mShouldLog) {
            clientEvent.setIsSuccessful(success);
            clientEvent.log();
        }
    }

    public static void logBuildVersionMapError(Context context, String errorMessage) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.BUILD_VERSION_MAP_ERROR, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(errorMessage);
            clientEvent.log();
        }
    }

    /**
     * Builds the message only for sampled events. For example, ["a","b"] gives "Package names: [a,
     * b]", an empty list gives "Package names: []", and null elements appear as "null".
     */
    public static void logInvalidPackageNamesForCallerError(Context context, List packageNames) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.INVALID_PACKAGE_NAMES_FOR_CALLER_ERROR, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            String errorMessage = "Package names: [" + String.join(", ", packageNames) + "]";
            clientEvent.setErrorMessage(errorMessage);
            clientEvent.log();
        }
    }

    /**
     * Exposure logged by the service at the exposure rate, with the logging id, the sessionless
     * flag and the universe.
     */
    public static void logLogExposureFromService(Context context, String loggingId, boolean sessionless, UniverseType universeType) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.LOG_EXPOSURE_FROM_SERVICE, sLoggingRateExposure);
        if (clientEvent.mShouldLog) {
            clientEvent.setLoggingId(loggingId);
            clientEvent.setSessionless(sessionless);
            clientEvent.setUniverseType(universeType);
            clientEvent.log();
        }
    }

    /**
     * Uses the same sub-event as the single-exposure method, with the ids joined by commas. For
     * example, {"x","y"} becomes "x,y". No sessionless flag is set.
     */
    public static void logLogMultipleExposuresFromService(Context context, String[] loggingIds, UniverseType universeType) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.LOG_EXPOSURE_FROM_SERVICE, sLoggingRateExposure);
        if (clientEvent.mShouldLog) {
            clientEvent.setLoggingId(String.join(",", loggingIds));
            clientEvent.setUniverseType(universeType);
            clientEvent.log();
        }
    }

    /**
     * Records a new value handed to a caller at the freshness rate. Each argument maps to its own
     * event field, and the shared OTA version and process name are added.
     */
    public static void logGetNewValue(Context context, ValueType valueType, String paramName, String value, String source, String valueSource, Long serverEvalTimestamp, long latency, long latencyMicroSeconds, String loggingId, Boolean sessionless, ValuePropagationMechanism valuePropagationMechanism) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.GET_NEW_VALUE, sLoggingRateFreshness);
        if (clientEvent.mShouldLog) {
            clientEvent.setParam(valueType, paramName);
            clientEvent.setValue(value);
            clientEvent.setSource(source);
            clientEvent.setValueSource(valueSource);
            // serverEvalTimestamp and sessionless are boxed types, so callers may pass null. What
            // the event does with null is decided by its setters.
            clientEvent.setServerEvalTimestamp(serverEvalTimestamp);
            clientEvent.setLatency(latency);
            clientEvent.setLatencyMicroSeconds(latencyMicroSeconds);
            clientEvent.setLoggingId(loggingId);
            clientEvent.setSessionless(sessionless);
            clientEvent.setOtaVersion(sOtaVersion);
            clientEvent.setValuePropagationMechanism(valuePropagationMechanism);
            clientEvent.setProcessName(sProcessName);
            clientEvent.log();
        }
    }

    /**
     * Variant for values returned through a future. It logs the same GET_NEW_VALUE sub-event as
     * logGetNewValue and adds completion latencies and policy details in debug JSON.
     */
    public static void logMDCFutureGetNewValue(Context context, ValueType valueType, String fullyQualifiedParamName, String value, String source, String valueSource, Long serverEvalTimestamp, long latency, long latencyMicroSeconds, String loggingId, Boolean sessionless, ValuePropagationMechanism valuePropagationMechanism, Long completionLatency, Long completionLatencyMicroSeconds, String policyName, Integer policyTimeoutInMs) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.GET_NEW_VALUE, sLoggingRateFreshness);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                // These arguments are boxed, and org.json removes a key when its value is null. A
                // null completion latency or policy therefore leaves that key out of the record.
                debugJson.put("completionLatencyMs", completionLatency);
                debugJson.put("completionLatencyMicroSeconds", completionLatencyMicroSeconds);
                debugJson.put("policyName", policyName);
                debugJson.put("policyTimeoutInMs", policyTimeoutInMs);
            } catch (JSONException e) {
                // The log text names logGetNewValue even though this is the future-based variant,
                // so grep for both names when tracing.
                Logger.logException(TAG, "logGetNewValue: Exception while constructing json.", e);
            }
            clientEvent.setParam(valueType, fullyQualifiedParamName);
            clientEvent.setValue(value);
            clientEvent.setSource(source);
            clientEvent.setValueSource(valueSource);
            clientEvent.setServerEvalTimestamp(serverEvalTimestamp);
            clientEvent.setLatency(latency);
            clientEvent.setLatencyMicroSeconds(latencyMicroSeconds);
            clientEvent.setLoggingId(loggingId);
            clientEvent.setSessionless(sessionless);
            clientEvent.setOtaVersion(sOtaVersion);
            clientEvent.setValuePropagationMechanism(valuePropagationMechanism);
            clientEvent.setProcessName(sProcessName);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Client-side exposure at the exposure rate, emitted through ObjectUtils.logEvent, not log().
     */
    public static void logSendExposure(Context context, String paramName, String value, String loggingId, Boolean sessionless) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.SEND_EXPOSURE, sLoggingRateExposure);
        if (clientEvent.mShouldLog) {
            clientEvent.setParamName(paramName);
            clientEvent.setValue(value);
            clientEvent.setLoggingId(loggingId);
            clientEvent.setSessionless(sessionless);
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Records the hand-off of one exposure to the config library, with the logging id and the
     * sessionless flag.
     */
    public static void logCallMobileConfigToLogExposure(Context context, String loggingId, Boolean sessionless) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CALL_MOBILE_CONFIG_TO_LOG_EXPOSURE, sLoggingRateExposure);
        if (clientEvent.mShouldLog) {
            clientEvent.setLoggingId(loggingId);
            clientEvent.setSessionless(sessionless);
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Multi-id form with the ids comma-joined. It uses the same sub-event as the single form, and
     * the sessionless field is left unset.
     */
    public static void logCallMobileConfigToLogMultipleExposures(Context context, String[] loggingIds) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CALL_MOBILE_CONFIG_TO_LOG_EXPOSURE, sLoggingRateExposure);
        if (clientEvent.mShouldLog) {
            clientEvent.setLoggingId(String.join(",", loggingIds));
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Records a params map saved in the accessor at the debug rate. Note the key mapping: via is
     * stored under "tag", and fromCache under "v4_only_enabled".
     */
    public static void logSaveParamsMapInAccessor(Context context, String packageName, String version, String source, String via, boolean fromCache) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_SAVE_PARAMS_MAP);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("tag", via);
                debugJson.put("version", version);
                debugJson.put("source", source);
                debugJson.put("package_name", packageName);
                debugJson.put("v4_only_enabled", fromCache);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logSaveParamsMapInAccessor: exception while constructing json with: %s %s %s %s", e, via, version, source, packageName);
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * The info text is stored in the error-message field, because the event carries no separate
     * info field.
     */
    public static void logGetMultipleParamsInfo(Context context, String info) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_GET_MULTIPLE_PARAMS_INFO, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(info);
            clientEvent.log();
        }
    }

    /**
     * The warning is unconditional. Sampled events carry the expected type, parameter, exception,
     * OTA version and process name.
     */
    public static void logGetValueFailure(Context context, ValueType expectedType, String paramName, Exception e) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.GET_VALUE_FAILURE);
        Logger.logWarningFormat(TAG, "get%s(%s) threw an exception", expectedType, paramName, e);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setParam(expectedType, paramName);
            clientEvent.setException(e);
            clientEvent.setOtaVersion(sOtaVersion);
            clientEvent.setProcessName(sProcessName);
            clientEvent.log();
        }
    }

    /**
     * The header string becomes the error message. additionalInfo reaches only setParamNames.
     */
    public static void logInvalidDefaultsFileHeader(Context context, String header, String additionalInfo) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INVALID_DEFAULTS_FILE_HEADER);
        ObjectUtils.setParamNames(clientEvent, header, additionalInfo);
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(header);
            clientEvent.log();
        }
    }

    /**
     * Shared-preferences lookup failure at the error rate, with the throwable attached.
     */
    public static void logGetSharedPreferencesError(Context context, Throwable e) {
        DeviceConfigClientEvent sharedPreferencesErrorEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.SHARED_PREFERENCES_GET_ERROR, sLoggingRateError);
        if (sharedPreferencesErrorEvent.mShouldLog) {
            sharedPreferencesErrorEvent.setException(e);
            sharedPreferencesErrorEvent.log();
        }
    }

    /**
     * callingPackageName may be null. The package field is then left unset, while the error
     * message is still recorded.
     */
    public static void logClientAppVerificationError(Context context, String callingPackageName, String errorMessage) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.CLIENT_APP_VERIFICATION_ERROR);
        ObjectUtils.setLoggingMessage(clientEvent, errorMessage);
        if (clientEvent.mShouldLog) {
            if (callingPackageName != null) {
                clientEvent.setPackageNameTo(callingPackageName);
            }
            clientEvent.setErrorMessage(errorMessage);
            clientEvent.log();
        }
    }

    /**
     * Client creation at the debug rate. The duration is stored as latency, and three version
     * strings go into debug JSON under shorter keys.
     */
    public static void logClientInstanceCreated(Context context, long duration, String memoryStateSourceVersion, String onConfigChangeversion, String getDeviceAPIWaitVersion) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CLIENT_INSTANCE_CREATED, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setLatency(duration);
            clientEvent.setOtaVersion(sOtaVersion);
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("memoryStateSourceVersion", memoryStateSourceVersion);
                debugJson.put("onConfigChange", onConfigChangeversion);
                debugJson.put("getDeviceAPIWaitCondition", getDeviceAPIWaitVersion);
                // Attached only when all three puts succeed. The event is still logged without
                // JSON otherwise.
                clientEvent.setDebugOnlyJson(debugJson);
            } catch (JSONException e) {
                Logger.logException(TAG, "logClientInstanceCreated: exception while constructing json", e);
            }
            clientEvent.log();
        }
    }

    /**
     * Records a service call whose caller PID could not be resolved. The warning is written only
     * for sampled events, after log().
     */
    public static void logServiceCallerPidUnknown(Context context, String caller, String callerDetail, String packageName, String processName) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.CALLER_PID_UNKNOWN);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("method", caller);
                // "param" is written only when callerDetail is non-null, so records without detail
                // have no param key at all.
                if (callerDetail != null) {
                    debugJson.put("param", callerDetail);
                }
                debugJson.put("caller_package", packageName);
                debugJson.put("caller_process", processName);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logServiceCallerPidUnknown: exception while constructing json with: method=%s param=%s callerPackage=%s callerProcess=%s", e, caller, callerDetail, packageName, processName);
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
            Logger.logWarningFormat(TAG, "Caller PID unknown. method=%s, param=%s, callerPackage=%s, callerProcess=%s", caller, callerDetail, packageName, processName);
        }
    }

    /**
     * Counterpart of the PID-unknown event for an unresolved process. It stores the numeric PID
     * under "caller_pid".
     */
    public static void logServiceCallerProcessUnknown(Context context, String caller, String callerDetail, String packageName, int pid) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.CALLER_PROCESS_UNKNOWN);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("method", caller);
                if (callerDetail != null) {
                    debugJson.put("param", callerDetail);
                }
                debugJson.put("caller_package", packageName);
                debugJson.put("caller_pid", pid);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logServiceCallerProcessUnknown: exception while constructing json with: method=%s param=%s callerPackage=%s callerPid=%d", e, caller, callerDetail, packageName, Integer.valueOf(pid));
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
            Logger.logWarningFormat(TAG, "Caller process unknown. method=%s, param=%s, callerPackage=%s, callerPid=%d", caller, callerDetail, packageName, Integer.valueOf(pid));
        }
    }

    /**
     * Death-recipient registration failure. The exception is attached to the event, and the Logger
     * error line is written only when the event is sampled.
     */
    public static void logDeathRecipientRegistrationFailure(Context context, Exception exception, String callerPackageName, String callerProcess, int pid) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.DEATH_RECIPIENT_REGISTRATION_FAILURE);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject jsonObject = ObjectUtils.newJsonObject();
            try {
                jsonObject.put("caller_package", callerPackageName);
                jsonObject.put("caller_process", callerProcess);
                jsonObject.put("caller_pid", pid);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logDeathRecipientRegistrationFailure: exception while constructing json for caller details (package=%s process=%s pid=%d)", e, callerPackageName, callerProcess, Integer.valueOf(pid));
            }
            clientEvent.setException(exception);
            clientEvent.setDebugOnlyJson(jsonObject);
            clientEvent.log();
            Logger.logErrorFormat(TAG, "Failed to register death recipient for caller (package=%s process=%s pid=%d)", exception, callerPackageName, callerProcess, Integer.valueOf(pid));
        }
    }

    /**
     * Service default-value read at the debug rate, with type, parameter, value and universe.
     */
    public static void logGetServiceDefaultValue(Context context, ValueType valueType, String fullyQualifiedParamName, String value, UniverseType universeType) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.GET_SERVICE_DEFAULT_VALUE, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setParam(valueType, fullyQualifiedParamName);
            clientEvent.setValue(value);
            clientEvent.setUniverseType(universeType);
            clientEvent.log();
        }
    }

    /**
     * Client default-value read at the success rate. The policy goes into debug JSON, and a
     * throwable is attached only when it is non-null.
     */
    public static void logGetLatestDefaultValue(Context context, ValueType valueType, String fullyQualifiedParamName, String value, long latency, long latencyMicroSeconds, String policyName, Integer timeoutInMs, Throwable throwable) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.GET_DEFAULT_VALUE, sLoggingRateSuccess);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("policyName", policyName);
                debugJson.put("policyTimeoutInMs", timeoutInMs);
            } catch (JSONException e) {
                Logger.logException(TAG, "logGetLatestDefaultValue: Exception while constructing json.", e);
            }
            clientEvent.setParam(valueType, fullyQualifiedParamName);
            clientEvent.setValue(value);
            clientEvent.setLatency(latency);
            clientEvent.setLatencyMicroSeconds(latencyMicroSeconds);
            clientEvent.setOtaVersion(sOtaVersion);
            clientEvent.setProcessName(sProcessName);
            clientEvent.setDebugOnlyJson(debugJson);
            if (throwable != null) {
                clientEvent.setException(throwable);
            }
            clientEvent.log();
        }
    }

    /**
     * The primitive timestamp is boxed before setServerEvalTimestamp, so this path always sends a
     * non-null timestamp.
     */
    public static void logGetServiceValueSuccess(Context context, ValueType valueType, String fullyQualifiedParamName, String value, String source, long serverEvalTimestamp, UniverseType universeType) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.GET_SERVICE_VALUE_SUCCESS, sLoggingRateSuccess);
        if (clientEvent.mShouldLog) {
            clientEvent.setParam(valueType, fullyQualifiedParamName);
            clientEvent.setValue(value);
            clientEvent.setSource(source);
            clientEvent.setServerEvalTimestamp(Long.valueOf(serverEvalTimestamp));
            clientEvent.setUniverseType(universeType);
            clientEvent.log();
        }
    }

    /**
     * Both conflicting defaults are stored as raw objects. A null default drops its key from the
     * JSON.
     */
    public static void logOverlappingDefaultParameters(Context context, String paramName, Object baseParamDefaultValue, Object addedParamDefaultValue) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.OVERLAPPING_BASE_AND_ADDED_DEFAULT_PARAMS_ERROR, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("base_param_default_value", baseParamDefaultValue);
                debugJson.put("added_param_default_value", addedParamDefaultValue);
            } catch (JSONException e) {
                Logger.logException(TAG, "logOverlappingDefaultParameters: Exception while constructing json.", e);
            }
            clientEvent.setParamName(paramName);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Reuses generic fields: the schema hash goes to value, the params version to the logging id,
     * and fetchFromService to the sessionless flag. valueSource must be non-null, because toString
     * is called on it.
     */
    public static void logFetchUnexpectedValueSourceFromMobileConfig(Context context, String fullyQualifiedParamName, String managerSchemaHash, String managerParamsVersion, boolean fetchFromService, MobileConfigValueSource valueSource) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.FETCH_UNEXPECTED_VALUE_SOURCE_FROM_MOBILE_CONFIG, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setParamName(fullyQualifiedParamName);
            clientEvent.setValue(managerSchemaHash);
            clientEvent.setLoggingId(managerParamsVersion);
            clientEvent.setSessionless(Boolean.valueOf(fetchFromService));
            clientEvent.setValueSource(valueSource.toString());
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Records a parameter fetched from the config library with its old and new value and logging
     * id. valueSource must be non-null here.
     */
    public static void logFetchConfigParamFromMobileConfig(Context context, String fullyQualifiedParamName, String oldValue, String newValue, String oldLoggingId, String newLoggingId, boolean sessionless, MobileConfigValueSource valueSource, long visibilityTimestamp) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.FETCH_CONFIG_PARAM_FROM_MOBILE_CONFIG, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setParamName(fullyQualifiedParamName);
            clientEvent.setOldValue(oldValue);
            clientEvent.setValue(newValue);
            clientEvent.setOldLoggingId(oldLoggingId);
            clientEvent.setLoggingId(newLoggingId);
            clientEvent.setSessionless(Boolean.valueOf(sessionless));
            clientEvent.setValueSource(valueSource.toString());
            // The visibility timestamp fills the server-evaluation timestamp field.
            clientEvent.setServerEvalTimestamp(visibilityTimestamp);
            clientEvent.setOtaVersion(sOtaVersion);
            clientEvent.setProcessName(sProcessName);
            clientEvent.log();
        }
    }

    /**
     * Push error at the debug rate, with the throwable, the package and the push id.
     */
    public static void logServiceSidePushError(Context context, Throwable throwable, long serverSidePushId, String packageName) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.SERVICE_SIDE_PUSH_ERROR, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setException(throwable);
            clientEvent.setPackageNameTo(packageName);
            clientEvent.setServicePushId(serverSidePushId);
            clientEvent.log();
        }
    }

    /**
     * Logged under the shared INTERNAL_ERROR sub-event. The message is built from the unknown type
     * number before the sampling check.
     */
    public static void logUnknownMCType(Context context, int unknownUnitType) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigClientSubEvent.INTERNAL_ERROR);
        String errorMessage = StringConcat.concatMessage("Unknown MC type ", unknownUnitType);
        ObjectUtils.setLoggingMessage(clientEvent, errorMessage);
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(errorMessage);
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Always unsampled. The parameter name is set only when it is non-null and non-empty, and the
     * tool source and command go into debug JSON.
     */
    public static void logDebuggingToolUsage(Context context, Constants.DebugToolSource debugToolSource, Constants.DebugCommand debugCommand, String paramName) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.DEBUG_TOOLING_USAGE, LOGGING_RATE_NO_SAMPLING);
        if (clientEvent.mShouldLog) {
            if (paramName != null && !paramName.isEmpty()) {
                clientEvent.setParamName(paramName);
            }
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("debug_command", debugCommand);
                debugJson.put("debug_tool_source", debugToolSource);
            } catch (JSONException e) {
                Logger.logException(TAG, "logDebugToolingUsage: Exception while constructing json.", e);
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * The schema hash is stored in the param-name field alongside the unsupported universe.
     */
    public static void logUnsupportedUniverseType(Context context, String managerSchemaHash, UniverseType universeType) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.INVALID_UNIVERSE_TYPE, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            clientEvent.setParamName(managerSchemaHash);
            clientEvent.setUniverseType(universeType);
            clientEvent.log();
        }
    }

    /**
     * Field reuse: milliseconds go to latency, microseconds to duration, and the params-map source
     * string to the error message.
     */
    public static void logServiceTimeToStartup(Context context, long elapsedMs, long elapsedMicroSeconds, String saveParamsMapSource) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.TIME_TO_STARTUP, LOGGING_RATE_NO_SAMPLING);
        if (clientEvent.mShouldLog) {
            clientEvent.setLatency(elapsedMs);
            clientEvent.setDuration(elapsedMicroSeconds);
            clientEvent.setErrorMessage(saveParamsMapSource);
            clientEvent.log();
        }
    }

    /**
     * Service connection at the success rate, with only the latency in milliseconds.
     */
    public static void logServiceConnected(Context context, long latencyMs) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.SERVICE_CONNECTED, sLoggingRateSuccess);
        if (clientEvent.mShouldLog) {
            clientEvent.setLatency(latencyMs);
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Each group of debug keys is optional. A null descriptor, hash or version map simply omits
     * those keys, while the parameter name and needle name are always set.
     */
    public static void logNeedleCheckError(Context context, String fullyQualifiedParamName, String needleParamName, ParamDescriptor paramDescriptor, String managerSchemaHash, Map needleCheckVersionInfo) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_NEEDLE_CHECK_ERROR, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                if (paramDescriptor != null) {
                    debugJson.put("param_type", paramDescriptor.paramType);
                    debugJson.put("unit_type", paramDescriptor.unitType);
                    debugJson.put("param_slot_id", paramDescriptor.slotId);
                    debugJson.put("param_index", paramDescriptor.paramIndex);
                    debugJson.put("config_index", paramDescriptor.configIndex);
                    debugJson.put("param_key", paramDescriptor.paramKey);
                    debugJson.put("config_key", paramDescriptor.configKey);
                    debugJson.put("param_std_default_value", paramDescriptor.stdDefaultValue);
                }
                if (managerSchemaHash != null) {
                    debugJson.put("manager_schema_hash", managerSchemaHash);
                }
                if (needleCheckVersionInfo != null) {
                    debugJson.put("package_params_map_version_info", needleCheckVersionInfo);
                }
            } catch (JSONException e) {
                Logger.logException(TAG, "logNeedleCheckError: exception while constructing json", e);
            }
            clientEvent.setParamName(fullyQualifiedParamName);
            clientEvent.setErrorMessage(needleParamName);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Records a merged manager map that is out of sync with the additional package maps, with both
     * views of configs and versions. An info line follows only for sampled events.
     */
    public static void logMergedAndAdditionalParamsMapsOutOfSync(Context context, Set mapWithInconsistentPackagesInfo, Set mapsWithInconsistentPackagesInfo, Map versionInfoFromMap, Map versionInfoFromMaps, int unitType, boolean reinitializeAllManagers, boolean managersReinitialized) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_MERGED_AND_ADDITIONAL_PARAMS_MAPS_OUT_OF_SYNC);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("managerMapInconsistentConfigs", mapWithInconsistentPackagesInfo);
                debugJson.put("additionalMapsInconsistentConfigs", mapsWithInconsistentPackagesInfo);
                debugJson.put("managerMapInconsistentParams", versionInfoFromMap);
                debugJson.put("additionalMapsInconsistentParams", versionInfoFromMaps);
                debugJson.put("unitType", unitType);
                debugJson.put("shouldReinitializeManagers", reinitializeAllManagers);
                debugJson.put("hasReinitializationOccurred", managersReinitialized);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logMergedAndAdditionalParamsMapsOutOfSync: exception while constructing json for unitType '%s'", e, Integer.valueOf(unitType));
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
            Logger.logInfoFormat(TAG, "Merged manager params map of unit type '%s' is out of sync with additional package params maps", Integer.valueOf(unitType));
        }
    }

    /**
     * Manager directory deletion error. Only the unit type goes into JSON, and the universe is
     * handled by logWithUniverse.
     */
    public static void logManagerDirDeletionError(Context context, UniverseType universeType, int unitType) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_MANAGER_DIR_DELETION_ERROR);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("unitType", unitType);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logManagerDirDeletionError: exception while constructing json with unitType: %d", e, Integer.valueOf(unitType));
            }
            ObjectUtils.logWithUniverse(universeType, clientEvent, debugJson);
        }
    }

    /**
     * Unlike the logWithUniverse path, this one sets the universe directly, puts the flow type in
     * JSON and stores the message as the error message.
     */
    public static void logManagerCreationError(Context context, UniverseType universeType, int unitType, String logMessage, String flowType) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_MANAGER_CREATION_ERROR);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("unitType", unitType);
                debugJson.put("flow", flowType);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logManagerCreationError: exception while constructing json. unitType: %d.", e, Integer.valueOf(unitType));
            }
            clientEvent.setUniverseType(universeType);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.setErrorMessage(logMessage);
            clientEvent.log();
        }
    }

    /**
     * Records package params-map version info at the debug rate, under "manager_info" and a
     * version-info key spelled as written.
     */
    public static void logPackageParamsMapVersionInfo(Context context, Map packageVersionInfo, String message) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_PACKAGE_PARAMS_MAP_VERSION);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("manager_info", message);
                debugJson.put("pakcage_params_map_version_info", packageVersionInfo);
            } catch (JSONException e) {
                // The catch path calls size() on the map, so packageVersionInfo must be non-null
                // there.
                Logger.logErrorFormat(TAG, "logPackageParamsMapVersionInfo: exception while constructing json: %s %s", e, Integer.valueOf(packageVersionInfo.size()), message);
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Describes a manager compared before and after reinitialisation. baseVersion is written as
     * "comparison_id", the same key that logInconsistentParamAfterReinitError uses, so the two
     * records share that value.
     */
    public static void logManagerInfoForInconsistencyAfterReinit(Context context, long baseVersion, UniverseType universeType, int unitType, boolean areParamsMapsVersionsEqual, boolean haveEquivalentHashes, String oldMapsVersion, String newMapsVersion, String oldHash, String newHash, String packageParsingOrder, String repackageParsingOrder) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_MANAGER_INFO_FOR_INCONSISTENCY_AFTER_REINIT, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("comparison_id", baseVersion);
                debugJson.put("unit_type", unitType);
                debugJson.put("schema_strings_equal", areParamsMapsVersionsEqual);
                debugJson.put("schema_hashes_equal", haveEquivalentHashes);
                debugJson.put("prev_schema_string", oldMapsVersion);
                // The new schema string and hash keys appear only when non-null. The prev keys are
                // put unconditionally, but org.json drops them too when they are null.
                if (newMapsVersion != null) {
                    debugJson.put("new_schema_string", newMapsVersion);
                }
                debugJson.put("prev_schema_hash", oldHash);
                if (newHash != null) {
                    debugJson.put("new_schema_hash", newHash);
                }
                debugJson.put("prev_package_parsing_order", packageParsingOrder);
                debugJson.put("new_package_parsing_order", repackageParsingOrder);
            } catch (JSONException e) {
                Logger.logException(TAG, "logManagerInfoForInconsistencyAfterReinit: exception while constructing json", e);
            }
            ObjectUtils.logWithUniverse(universeType, clientEvent, debugJson);
        }
    }

    /**
     * Writes prev_ and new_ descriptor fields side by side. Either descriptor may be null, which
     * leaves out that whole group of keys.
     */
    public static void logInconsistentParamAfterReinitError(Context context, long baseVersion, UniverseType universeType, int unitType, String fullyQualifiedName, ParamDescriptor oldInfo, ParamDescriptor newInfo) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_INCONSISTENT_PARAM_AFTER_REINIT_ERROR, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("comparison_id", baseVersion);
                debugJson.put("unit_type", unitType);
                if (oldInfo != null) {
                    debugJson.put("prev_param_type", oldInfo.paramType);
                    debugJson.put("prev_unit_type", oldInfo.unitType);
                    debugJson.put("prev_slot_id", oldInfo.slotId);
                    debugJson.put("prev_param_index", oldInfo.paramIndex);
                    debugJson.put("prev_config_index", oldInfo.configIndex);
                    debugJson.put("prev_param_key", oldInfo.paramKey);
                    debugJson.put("prev_config_key", oldInfo.configKey);
                    debugJson.put("prev_require_callsite_default", oldInfo.requireCallsiteDefault);
                    debugJson.put("prev_std_default_value", oldInfo.stdDefaultValue);
                    debugJson.put("prev_is_rn_param", oldInfo.isRnParam);
                }
                if (newInfo != null) {
                    debugJson.put("new_param_type", newInfo.paramType);
                    debugJson.put("new_unit_type", newInfo.unitType);
                    debugJson.put("new_slot_id", newInfo.slotId);
                    debugJson.put("new_param_index", newInfo.paramIndex);
                    debugJson.put("new_config_index", newInfo.configIndex);
                    debugJson.put("new_param_key", newInfo.paramKey);
                    debugJson.put("new_config_key", newInfo.configKey);
                    debugJson.put("new_require_callsite_default", newInfo.requireCallsiteDefault);
                    debugJson.put("new_std_default_value", newInfo.stdDefaultValue);
                    debugJson.put("new_is_rn_param", newInfo.isRnParam);
                }
            } catch (JSONException e) {
                Logger.logException(TAG, "logInconsistentParamAfterReinitError: exception while constructing json", e);
            }
            clientEvent.setParamName(fullyQualifiedName);
            ObjectUtils.logWithUniverse(universeType, clientEvent, debugJson);
        }
    }

    /**
     * The warning is unconditional. Sampled events carry both hashes, the unit type and the in-use
     * flag.
     */
    public static void logParamsMapFlatbufferHashMismatchError(Context context, UniverseType universeType, int unitType, String paramsMapHash, String flatbufferHash, boolean isInUse) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_PARAMS_MAP_FLATBUFFER_HASH_MISMATCH_ERROR);
        Logger.logWarningFormat(TAG, "Manager params map and flatbuffer have different hashes. universeType: %s. unitType: %d.", universeType, Integer.valueOf(unitType));
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("unitType", unitType);
                debugJson.put("paramsMapHash", paramsMapHash);
                debugJson.put("flatbufferHash", flatbufferHash);
                debugJson.put("isInUse", isInUse);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logParamsMapFlatbufferHashMismatchError: exception while constructing json. unitType: %d.", e, Integer.valueOf(unitType));
            }
            ObjectUtils.logWithUniverse(universeType, clientEvent, debugJson);
        }
    }

    /**
     * Freshness-rate record of a returned value that changed afterwards. Unlike the fetch loggers,
     * it allows a null valueSource and passes null through.
     */
    public static void logReturnedValueWentStale(Context context, String fullyQualifiedParamName, String oldValue, String newValue, String oldLoggingId, String newLoggingId, String source, MobileConfigValueSource valueSource, boolean sessionless, long visibilityTimestamp) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.RETURNED_VALUE_WENT_STALE, sLoggingRateFreshness);
        if (clientEvent.mShouldLog) {
            clientEvent.setParamName(fullyQualifiedParamName);
            clientEvent.setOldValue(oldValue);
            clientEvent.setValue(newValue);
            clientEvent.setOldLoggingId(oldLoggingId);
            clientEvent.setLoggingId(newLoggingId);
            clientEvent.setSessionless(Boolean.valueOf(sessionless));
            clientEvent.setSource(source);
            clientEvent.setValueSource(valueSource == null ? null : valueSource.toString());
            clientEvent.setServerEvalTimestamp(visibilityTimestamp);
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * The client needle-check failure records the version code and check type in JSON and the
     * message as the error message.
     */
    public static void logClientNeedleCheckError(Context context, String versionCode, String needleCheckType, String errorMessage) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CLIENT_NEEDLE_CHECK_ERROR, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("versionCode", versionCode);
                debugJson.put("needleCheckType", needleCheckType);
            } catch (JSONException e) {
                Logger.logError(TAG, "logClientNeedleCheckError hit JSONException", e);
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.setErrorMessage(errorMessage);
            clientEvent.log();
        }
    }

    /**
     * Same field reuse as the unexpected-value-source logger: the hash goes to value and the
     * params version to the logging id. valueSource must be non-null.
     */
    public static void logConfigParamFromMobileConfigAccessor(Context context, String fullyQualifiedParamName, String managerSchemaHash, String managerParamsVersion, MobileConfigValueSource valueSource, long serverEvalUnitTimestamp, UniverseType universeType) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.CONFIG_PARAM_FROM_MOBILE_CONFIG_ACCESSOR, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            clientEvent.setParamName(fullyQualifiedParamName);
            clientEvent.setValue(managerSchemaHash);
            clientEvent.setLoggingId(managerParamsVersion);
            clientEvent.setValueSource(valueSource.toString());
            clientEvent.setServerEvalTimestamp(serverEvalUnitTimestamp);
            clientEvent.setUniverseType(universeType);
            clientEvent.log();
        }
    }

    /**
     * Records a parameter absent from a service push at the debug rate. When fromMCTest is true,
     * debug JSON marks the push with isEmergencyPush.
     */
    public static void logParamMissingFromServiceSidePush(Context context, String fullyQualifiedParamName, String encodedTypedValue, String loggingId, boolean sessionless, Long serverEvalUnitTimestamp, long pushId, boolean fromMCTest) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, DeviceConfigClientSubEvent.PARAM_MISSING_FROM_SERVICE_SIDE_PUSH);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            if (fromMCTest) {
                JSONObject debugJson = ObjectUtils.newJsonObject();
                try {
                    debugJson.put("isEmergencyPush", true);
                    clientEvent.setDebugOnlyJson(debugJson);
                } catch (JSONException e) {
                    Logger.logException(TAG, "logParamMissingFromServiceSidePush: exception while constructing json with emergency push", e);
                }
            }
            clientEvent.setParamName(fullyQualifiedParamName);
            clientEvent.setValue(encodedTypedValue);
            clientEvent.setLoggingId(loggingId);
            clientEvent.setSessionless(Boolean.valueOf(sessionless));
            clientEvent.setServerEvalTimestamp(serverEvalUnitTimestamp);
            clientEvent.setServicePushId(pushId);
            clientEvent.log();
        }
    }

    /**
     * Client handling of a service push, never sampled. Debug JSON is attached only if at least
     * one key was added. For example, inAutomation true with a null UUID and fromMCTest false adds
     * nothing, so no JSON is set.
     */
    public static void logClientProcessesServicePush(Context context, long pushId, long startTimeMs, long durationMs, boolean successful, boolean fromMCTest, boolean inAutomation, String testExecutionUUID, String notes) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, LOGGING_RATE_NO_SAMPLING, DeviceConfigClientSubEvent.RECEIVE_CONFIGS_FROM_SERVICE);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setServicePushId(pushId);
            clientEvent.setStartTime(startTimeMs);
            clientEvent.setDuration(durationMs);
            clientEvent.setIsSuccessful(successful);
            clientEvent.setInAutomation(inAutomation);
            clientEvent.setErrorMessage(notes);
            boolean addedDebugJson = false;
            JSONObject debugJson = ObjectUtils.newJsonObject();
            // The UUID is recorded only for automation runs that supplied one.
            if (inAutomation && testExecutionUUID != null) {
                try {
                    debugJson.put("testExecutionUUID", testExecutionUUID);
                    addedDebugJson = true;
                } catch (JSONException e) {
                    Logger.logErrorFormat(TAG, "logClientProcessesServicePush: exception while constructing json with test execution UUID: %s", e, testExecutionUUID);
                }
            }
            if (fromMCTest) {
                try {
                    debugJson.put("isEmergencyPush", true);
                    addedDebugJson = true;
                } catch (JSONException e) {
                    Logger.logException(TAG, "logClientProcessesServicePush: exception while constructing json with emergency push", e);
                }
            }
            if (addedDebugJson) {
                clientEvent.setDebugOnlyJson(debugJson);
            }
            clientEvent.log();
        }
    }

    /**
     * Normal push to a client. It passes fromMCTest false to the shared internal method.
     */
    public static void logPushConfigsFromServiceToClient(Context context, long pushId, String packageName, boolean inAutomation, String testExecutionUUID, int broadcastPermission) {
        logPushConfigsFromServiceToClientInternal(context, pushId, packageName, inAutomation, testExecutionUUID, broadcastPermission, false);
    }

    /**
     * Emergency push to a client. It forces inAutomation false and a null UUID, and marks the push
     * as emergency.
     */
    public static void logEmergencyPushToClient(Context context, long pushId, String packageName, int broadcastPermission) {
        logPushConfigsFromServiceToClientInternal(context, pushId, packageName, false, null, broadcastPermission, true);
    }

    /**
     * Shared body for both push-to-client loggers, never sampled. It records the push id, package
     * and automation flag.
     */
    public static void logPushConfigsFromServiceToClientInternal(Context context, long pushId, String packageName, boolean inAutomation, String testExecutionUUID, int broadcastPermission, boolean fromMCTest) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, LOGGING_RATE_NO_SAMPLING, DeviceConfigServiceSubEvent.PUSH_CONFIGS_TO_CLIENTS);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setServicePushId(pushId);
            clientEvent.setPackageNameTo(packageName);
            clientEvent.setInAutomation(inAutomation);
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                if (inAutomation && testExecutionUUID != null) {
                    debugJson.put("testExecutionUUID", testExecutionUUID);
                }
                // The broadcast permission is always put, so the JSON is attached on every
                // successful build, even when no other key applies.
                debugJson.put("broadcastPermission", broadcastPermission);
                if (fromMCTest) {
                    debugJson.put("isEmergencyPush", true);
                }
                clientEvent.setDebugOnlyJson(debugJson);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logPushConfigsFromServiceToClient: exception while constructing json with test execution UUID: %s", e, testExecutionUUID);
            }
            clientEvent.log();
        }
    }

    /**
     * Listener-clearing failure. The universe, the unit type in JSON and the exception are all set
     * before log().
     */
    public static void logClearChangeListenersError(Context context, UniverseType universeType, int unitType, Exception exception) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_CLEAR_CHANGE_LISTENERS_ERROR);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("unitType", unitType);
            } catch (JSONException e) {
                Logger.logErrorFormat(TAG, "logClearChangeListenersError: exception while constructing json. unitType: %d.", e, Integer.valueOf(unitType));
            }
            clientEvent.setUniverseType(universeType);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.setException(exception);
            clientEvent.log();
        }
    }

    public static void logChangeSafetyTestEvent(Context context, boolean useLowLatency, List changeSafetyTestMetadata) {
        // No mShouldLog check is made here. log(useLowLatency) is always called, so any sampling
        // decision rests with ChangeSafetyTestEvent, which is given the no-sampling rate.
        DeviceConfigClientEvent.ChangeSafetyTestEvent changeSafetyEvent = new DeviceConfigClientEvent.ChangeSafetyTestEvent(context, LOGGING_RATE_NO_SAMPLING);
        changeSafetyEvent.setMetadata(changeSafetyTestMetadata);
        changeSafetyEvent.log(useLowLatency);
    }

    /**
     * Message overload. The warning is unconditional, and the message becomes the error message.
     */
    public static void logServiceInternalError(Context context, String message) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.INTERNAL_SERVICE_ERROR);
        Logger.logWarningFormat(TAG, "Internal service error: %s", ObjectUtils.newArgs(message, 1));
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setErrorMessage(message);
            clientEvent.log();
        }
    }

    /**
     * Throwable overload. The message reaches only the Logger line, while the event carries the
     * throwable.
     */
    public static void logServiceInternalError(Context context, Throwable throwable, String message) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.INTERNAL_SERVICE_ERROR);
        Logger.logErrorFormat(TAG, "Internal service error: %s", throwable, ObjectUtils.newArgs(message, 1));
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            clientEvent.setException(throwable);
            clientEvent.log();
        }
    }

    /**
     * Records a failed configs-changed IPC to a caller, with the caller package and process in
     * JSON and the exception attached.
     */
    public static void logServiceOnConfigsChangedIPCError(Context context, String callingPackage, String callingProcess, Exception exception) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_SERVICE_ON_CONFIGS_CHANGED_IPC_ERROR);
        clientEvent.mShouldLogCalled = true;
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("calling_package", callingPackage);
                debugJson.put("calling_process", callingProcess);
            } catch (JSONException e) {
                // This catch path calls exception.toString, so exception must be non-null when
                // JSON construction fails.
                Logger.logErrorFormat(TAG, "logServiceOnConfigsChangedIPCError: callerPackage=%s callerProcess=%s exception=%s", e, callingPackage, callingProcess, exception.toString());
            }
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.setException(exception);
            clientEvent.log();
        }
    }

    /**
     * Freeze event at the success rate. The freezing id goes into JSON, and the expected type,
     * parameter and value are set as fields.
     */
    public static void logFreezeParamInService(Context context, String fullyQualifiedParamName, ValueType expectedType, String typedValue, String freezingId) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.FREEZE_PARAM_IN_SERVICE, sLoggingRateSuccess);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("freezingID", freezingId);
            } catch (JSONException e) {
                Logger.logError(TAG, "logFreezeParamInService: exception while constructing json", e);
            }
            clientEvent.setParam(expectedType, fullyQualifiedParamName);
            clientEvent.setValue(typedValue);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Unfreeze counterpart. Its catch message carries the freeze method's name, so search for that
     * text when tracing unfreeze JSON failures.
     */
    public static void logUnfreezeParamInService(Context context, String fullyQualifiedParamName, ValueType expectedType, String actualTypedValue, String freezingId) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.UNFREEZE_PARAM_IN_SERVICE, sLoggingRateSuccess);
        if (clientEvent.mShouldLog) {
            JSONObject debugJson = ObjectUtils.newJsonObject();
            try {
                debugJson.put("freezingID", freezingId);
            } catch (JSONException e) {
                Logger.logError(TAG, "logFreezeParamInService: exception while constructing json", e);
            }
            clientEvent.setParam(expectedType, fullyQualifiedParamName);
            clientEvent.setValue(actualTypedValue);
            clientEvent.setDebugOnlyJson(debugJson);
            clientEvent.log();
        }
    }

    /**
     * Shutdown record at the debug rate with no extra fields.
     */
    public static void logClientInstanceShutDown(Context context) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newClientEvent(context, DeviceConfigClientSubEvent.CLIENT_INSTANCE_SHUT_DOWN, sLoggingRateDebug);
        if (clientEvent.mShouldLog) {
            ObjectUtils.logEvent(clientEvent);
        }
    }

    /**
     * Records a push attempted to an unverified package, flagging whether it came from automation.
     */
    public static void logAttemptedServicePushToUnverifiedPackage(Context context, String packageName, boolean fromAutomation) {
        DeviceConfigClientEvent clientEvent = ObjectUtils.newServiceEvent(context, DeviceConfigServiceSubEvent.ATTEMPTED_SERVICE_PUSH_TO_UNVERIFIED_PACKAGE, sLoggingRateError);
        if (clientEvent.mShouldLog) {
            clientEvent.setPackageNameTo(packageName);
            clientEvent.setInAutomation(fromAutomation);
            clientEvent.log();
        }
    }

    /**
     * When a throwable is present, its stack trace is attached and " Exception: " plus its message
     * is appended to the error text. Without a throwable, the text is only what the builder was
     * given.
     */
    public static void logMobileConfigAccessorError(Context context, String errorMessage, Throwable throwable) {
        DeviceConfigClientEvent clientEvent = new DeviceConfigClientEvent(context, sLoggingRateError, DeviceConfigServiceSubEvent.MOBILE_CONFIG_ACCESSOR_ERROR);
        ObjectUtils.setLoggingMessage(clientEvent, errorMessage);
        if (clientEvent.mShouldLog) {
            StringBuilder errorMessageBuilder = ObjectUtils.newStringBuilder(errorMessage);
            if (throwable != null) {
                clientEvent.setExceptionStackTraceOnly(throwable);
                errorMessageBuilder.append(" Exception: ");
                errorMessageBuilder.append(throwable.getMessage());
            }
            clientEvent.setErrorMessage(errorMessageBuilder.toString());
            clientEvent.log();
        }
    }

    /**
     * Sessionless counterpart of the session-based fetch logger. The failure line and fields are
     * the same; only the sub-event and message wording differ.
     */
    public static void logMobileConfigFetchSessionless(Context context, boolean fetchSuccessful, long sessionlessFetchIntervalMs, int retryCount) {
        DeviceConfigClientEvent fetchEvent = new DeviceConfigClientEvent(context, sLoggingRateDebug, DeviceConfigServiceSubEvent.MOBILE_CONFIG_FETCH_SESSIONLESS);
        if (!fetchSuccessful) {
            Object[] args = ObjectUtils.newIntArgs(2, retryCount);
            args[1] = sessionlessFetchIntervalMs;
            Logger.logInfoFormat(TAG, "Mobile Config fetch sessionless config has failed on %s retry in %s ms", args);
        }
        fetchEvent.mShouldLogCalled = true;
        if (fetchEvent.mShouldLog) {
            fetchEvent.setIsSuccessful(fetchSuccessful);
            fetchEvent.setDuration(sessionlessFetchIntervalMs);
            fetchEvent.setMobileConfigFetchRetryCount(retryCount);
            fetchEvent.log();
        }
    }

    /**
     * Zero and negative values are ignored, so the previous rate stays. Nothing caps the upper
     * end, so 2.0 is stored as 2.0f, and the double is narrowed to float.
     */
    public static void setDebugLogSamplingRate(double value) {
        if (!(value <= 0)) {
            sLoggingRateDebug = (float) value;
        }
    }

    /**
     * Same rule as the debug setter: values at or below zero leave the exposure rate unchanged.
     */
    public static void setExposureLogSamplingRate(double value) {
        if (!(value <= 0)) {
            sLoggingRateExposure = (float) value;
        }
    }

    /**
     * Same rule: values at or below zero leave the success rate unchanged.
     */
    public static void setSuccessLogSamplingRate(double value) {
        if (!(value <= 0)) {
            sLoggingRateSuccess = (float) value;
        }
    }

    /**
     * Same rule: values at or below zero leave the error rate unchanged.
     */
    public static void setErrorLogSamplingRate(double value) {
        if (!(value <= 0)) {
            sLoggingRateError = (float) value;
        }
    }

    /**
     * Same rule: values at or below zero leave the freshness rate unchanged.
     */
    public static void setFreshnessLogSamplingRate(double value) {
        if (!(value <= 0)) {
            sLoggingRateFreshness = (float) value;
        }
    }

    /**
     * Stored as given. Only events created after this call pick up the new value.
     */
    public static void setOtaVersion(int otaVersion) {
        sOtaVersion = otaVersion;
    }

    /**
     * A null name is ignored, so the last non-null name stays in effect.
     */
    public static void setProcessName(String processName) {
        if (processName != null) {
            sProcessName = processName;
        }
    }
}
