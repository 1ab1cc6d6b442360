/*
 * Deduplicates parameter exposures and forwards them for batched logging. sendExposureToService
 * drops empty or already-seen logging ids, looks the parameter up in the ParamsMap to choose
 * sessionless (sessionType 1) or session-based logging, and hands the id to an ExposureLogger.
 * Only ids the logger accepts are remembered and reported to telemetry.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;
import app.broadcast.actions.BackgroundExecutor;
import common.ParamEntry;

import android.content.Context;
import android.text.TextUtils;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;
import com.lorletix.deviceconfigclient.shared.logging.ValueType;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExposureHandler {
    public final Context mContext;
    /**
     * Logging ids already accepted by the logger. Nothing here ever removes an id, so a repeated
     * id returns before any map lookup or logging.
     */
    public final Set<String> mExposedLoggingIds = ConcurrentHashMap.newKeySet();
    public final ExposureLogger mExposureLogger;
    public final ParamsMap mParamsMap;

    public ExposureHandler(Context context, BackgroundExecutor managedMobileConfigClient, DeviceConfigClient.AsyncWorkManager asyncWorkManager, ParamsMap paramsMap, boolean canLogMultipleExposures) {
        this.mContext = context;
        this.mParamsMap = paramsMap;
        this.mExposureLogger = new ExposureLogger(context, managedMobileConfigClient, asyncWorkManager, canLogMultipleExposures);
    }

    public void sendExposureToService(String param, String loggingId, Object value, ValueType valueType) {
        if (loggingId == null || TextUtils.isEmpty(loggingId) || this.mExposedLoggingIds.contains(loggingId)) {
            return;
        }
        ParamEntry entry = this.mParamsMap.getEntry(param);
        if (entry == null) {
            // An unknown parameter is reported as an internal error, and no exposure is sent for
            // it.
            DeviceConfigTelemetryLogger.logInternalError(this.mContext, ObjectUtils.appendToString(" does not exist in our in-memory params map", ObjectUtils.newStringBuilder().append("[ExposureHandler::sendExposureToService] ").append(param)));
            return;
        }
        boolean sessionless = false;
        if (entry.sessionType == 1) {
            sessionless = true;
        }
        // The logger returns false when this id is already pending in the same batch set; the id
        // is then neither recorded nor reported again.
        if (!this.mExposureLogger.logExposureAsync(loggingId, sessionless)) {
            return;
        }
        this.mExposedLoggingIds.add(loggingId);
        DeviceConfigTelemetryLogger.logSendExposure(this.mContext, param, String.valueOf(value), loggingId, sessionless);
        // Only device value types go on to the error report below. A null or any other type ends
        // here, once the exposure telemetry has been sent.
        if (valueType == null || !valueType.isDeviceValueType()) {
            return;
        }
        DeviceConfigTelemetryLogger.logInternalError(this.mContext, ObjectUtils.appendToString("'", ObjectUtils.newStringBuilder().append("[ExposureHandler::sendExposureToService] unexpected exposure logged from getDeviceValue flow for param '").append(param).append("' of value type '").append(valueType.name())));
    }
}
