/*
 * Unpacks the client's value holders (a ValueLoggingIdPair, ValueInfo or FetchedValue, plus a get
 * policy) into the flat strings and numbers that DeviceConfigTelemetryLogger takes. Values are
 * sent as String.valueOf text, so a null value is logged as "null".
 */
package com.lorletix.deviceconfigclient;

import common.FetchedValue;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;
import com.lorletix.deviceconfigclient.shared.logging.ValueType;

/** Turns the client's value objects into the telemetry logger's arguments. */
public final class ClientTelemetryHelper {
    private ClientTelemetryHelper() {
    }

    /**
     * Logs a getServerX result: the pair's value, source and logging id, both latencies, and the
     * policy's mode as its toString text along with its timeout.
     */
    public static void logMDCFutureGetNewValue(Context context, ValueType valueType, String paramName,
            ValueLoggingIdPair pair, boolean sessionless, long latencyMs, long latencyUs,
            Long completionLatencyMs, Long completionLatencyUs, MDCGetPolicy policy) {
        DeviceConfigTelemetryLogger.logMDCFutureGetNewValue(context, valueType, paramName,
                String.valueOf(pair.getValue()), pair.getSource().name(),
                String.valueOf(pair.getMobileConfigValueSource()), pair.getServerEvalTimestamp(),
                latencyMs, latencyUs, pair.getLoggingId(), sessionless, pair.getValuePropagationMechanism(),
                completionLatencyMs, completionLatencyUs, policy.mMode.toString(), policy.mTimeoutInMs);
    }

    /**
     * Logs that a value already handed out differs from a freshly fetched one, pairing each live
     * field with its fetched counterpart.
     */
    public static void logReturnedValueWentStale(Context context, String paramName, ValueInfo liveValueInfo,
            FetchedValue fetchedValue) {
        DeviceConfigTelemetryLogger.logReturnedValueWentStale(context, paramName,
                String.valueOf(liveValueInfo.getValueOnly()), String.valueOf(fetchedValue.value),
                liveValueInfo.getLoggingId(), fetchedValue.loggingId, liveValueInfo.getSource(),
                fetchedValue.metadata.valueSource, fetchedValue.sessionless, fetchedValue.metadata.lastUpdated);
    }
}
