package com.lorletix.deviceconfigclient;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

/**
 * A job the client's AsyncWorkManager runs on its background thread. A job that throws is
 * reported as an internal error. The same worker may be scheduled again once it has run.
 */
public abstract class AsyncWorker implements Runnable {
    public final Context mContext;

    public AsyncWorker(Context context) {
        mContext = context;
    }

    public abstract void doWork();

    @Override
    public void run() {
        try {
            doWork();
        } catch (Throwable t) {
            DeviceConfigTelemetryLogger.logInternalError(mContext, t);
        }
    }
}
