/*
 * Sends the error and exception callbacks of BackgroundExecutor to DeviceConfigTelemetryLogger,
 * using the executor's mContext. Both constructors pass only the package name and context to the
 * superclass.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.BackgroundExecutor;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

/** Mobile config client that reports its errors through DeviceConfigTelemetryLogger. */
public class MrMobileConfigClient extends BackgroundExecutor {

    public MrMobileConfigClient(final String servicePackageName, final Context context) {
        super(servicePackageName, context);
    }

    @Override
    public void handleError(final String errMsg) {
        DeviceConfigTelemetryLogger.logMobileConfigClientError(mContext, errMsg);
    }

    @Override
    public void handleException(final Exception e, final String extraErrInfo) {
        // The extra info travels with the exception into the same telemetry call.
        DeviceConfigTelemetryLogger.logMobileConfigClientError(mContext, e, extraErrInfo);
    }

    public MrMobileConfigClient(final String servicePackageName, final Context context, final int flags) {
        super(servicePackageName, context);
    }
}
