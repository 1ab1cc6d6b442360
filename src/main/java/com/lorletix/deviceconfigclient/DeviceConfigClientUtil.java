package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Checks;

import android.app.Application;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Clock, process and value-comparison helpers of the client. */
public final class DeviceConfigClientUtil {
    private DeviceConfigClientUtil() {
    }

    /** A monotonic time in milliseconds, for measuring intervals only. */
    public static long getTimeInMillis() {
        return StaticUtilWrapper.getNanoTime() / 1000000L;
    }

    /** A monotonic time in microseconds, for measuring intervals only. */
    public static long getTimeInMicros() {
        return StaticUtilWrapper.getNanoTime() / 1000L;
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }

    /** True when there is no live value or it differs from the new value or logging id. */
    public static boolean valueInfoIsDifferent(ValueInfo liveValueInfo, Object newValue, String newLoggingId) {
        return liveValueInfo == null
                || !MemoryStateValueUpdater.isValueAndLoggingIdEqual(liveValueInfo, newValue, newLoggingId);
    }

    /**
     * True when a value already handed to callers differs from the new one and the copy kept for
     * the next start does too: the returned value has just gone stale.
     */
    public static boolean valueInfoIsDifferentFromReturnedAndSerializationValue(
            ValueInfo valueInfo, Object newValue, String newLoggingId) {
        return valueInfo.wasValueReturned()
                && !pairEquals(valueInfo.getValueOnly(), valueInfo.getLoggingId(), newValue, newLoggingId)
                && !pairEquals(valueInfo.getValueForSerialization(), valueInfo.getLoggingIdForSerialization(),
                        newValue, newLoggingId);
    }

    private static boolean pairEquals(Object value, String loggingId, Object newValue, String newLoggingId) {
        return Checks.areEqual(value, newValue) && Checks.areEqual(loggingId, newLoggingId);
    }

    /** The value to return as text, or null when there is no value. */
    public static String getStringValue(ValueInfo valueInfo) {
        return valueInfo == null ? null : String.valueOf(valueInfo.getValueOnly());
    }

    /** Creates a one-thread scheduled executor whose daemon thread has the given name. */
    public static final class ThreadExecutorFactory implements Callable<ScheduledExecutorService> {
        public final String mThreadName;

        public ThreadExecutorFactory(String threadName) {
            mThreadName = threadName;
        }

        @Override
        public ScheduledExecutorService call() {
            return Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, mThreadName);
                thread.setDaemon(true);
                return thread;
            });
        }
    }
}
