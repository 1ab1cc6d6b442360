/*
 * One-shot worker that estimates how much memory cached config values use. scheduleMeasurement
 * queues a new observer on the AsyncWorkManager 30000 ms later. doWork runs the same size function
 * over the boolean, double, long and string values in ConfigMemoryState, sums the results and logs
 * the total together with the delay.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

public class MemoryObserver extends AsyncWorker {
    /**
     * Delay of 30 seconds before the measurement runs, also passed to the cache-size telemetry.
     */
    public static final int MEASUREMENT_DELAY_MS = 30000;
    public final ConfigMemoryState mMemoryState;

    public MemoryObserver(Context context, ConfigMemoryState configMemoryState) {
        super(context);
        this.mMemoryState = configMemoryState;
    }

    public static void scheduleMeasurement(Context context, DeviceConfigClient.AsyncWorkManager asyncWorkManager, ConfigMemoryState configMemoryState) {
        asyncWorkManager.schedule(new MemoryObserver(context, configMemoryState), MEASUREMENT_DELAY_MS);
    }

    @Override
    public void doWork() {
        // Approximate size: name length plus the value's approximate size
        int totalSize = 0;
        // Each entry adds its name length plus the value's approximate size, so a parameter named
        // "flag" with an approximate size of 8 adds 4 + 8 = 12.
        for (Object size : this.mMemoryState.getBooleanValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            totalSize += ObjectUtils.unboxInt(size);
        }
        for (Object size : this.mMemoryState.getDoubleValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            totalSize += ObjectUtils.unboxInt(size);
        }
        for (Object size : this.mMemoryState.getLongValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            totalSize += ObjectUtils.unboxInt(size);
        }
        for (Object size : this.mMemoryState.getStringValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            totalSize += ObjectUtils.unboxInt(size);
        }
        // The total is an int sum over all four types.
        DeviceConfigTelemetryLogger.logCacheSize(this.mContext, totalSize, MEASUREMENT_DELAY_MS);
    }
}
