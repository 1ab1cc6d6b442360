package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

/**
 * One-shot measurement: each scheduleMeasurement creates a new observer that runs once after 30 s.
 * doWork does not reschedule.
 */
public class MemoryObserver extends AsyncWorker {
    public static final int MEASUREMENT_DELAY_MS = 30000;
    public final ConfigMemoryState mMemoryState;

    public MemoryObserver(Context context, ConfigMemoryState configMemoryState) {
        super(context);
        this.mMemoryState = configMemoryState;
    }

    public static void scheduleMeasurement(Context context, DeviceConfigClient.AsyncWorkManager asyncWorkManager, ConfigMemoryState configMemoryState) {
        asyncWorkManager.schedule(new MemoryObserver(context, configMemoryState), 30000L);
    }

    @Override
    public void doWork() {
        // Approximate size: name length plus the value's approximate size
        int i = 0;
        for (Object obj : this.mMemoryState.getBooleanValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            i += ObjectUtils.unboxInt(obj);
        }
        for (Object obj2 : this.mMemoryState.getDoubleValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            i += ObjectUtils.unboxInt(obj2);
        }
        for (Object obj3 : this.mMemoryState.getLongValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            i += ObjectUtils.unboxInt(obj3);
        }
        for (Object obj4 : this.mMemoryState.getStringValues((paramName, value) -> {
            return paramName.length() + value.getApprxSize();
        })) {
            i += ObjectUtils.unboxInt(obj4);
        }
        // The 30000 reported here is the same delay used in scheduleMeasurement.
        DeviceConfigTelemetryLogger.logCacheSize(this.mContext, i, 30000);
    }
}
