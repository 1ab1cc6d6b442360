package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import common.MobileConfigCallback;

import android.os.Trace;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs SUBSCRIBE_CHECK_DELAY_IN_MS after each attempt. It ends the chain on success or when the
 * failure limit is reached. Otherwise it schedules the next SubscribeRunnable with backoff.
 */
public class SubscribeHandler$SubscribeVerifierRunnable implements Runnable {
    public final MobileConfigCallback mMobileConfigCallback;
    public final SubscribeHandler subscribeHandler;

    public SubscribeHandler$SubscribeVerifierRunnable(
            final SubscribeHandler subscribeHandler, MobileConfigCallback mobileConfigCallback) {
        this.subscribeHandler = subscribeHandler;
        mMobileConfigCallback = mobileConfigCallback;
    }

    /**
     * subscribeCount starts at 1. The base waits are 30, 60, 120, 240 and 480 s. From count 6 on,
     * the 960 s result is capped to 900 s. Each wait gets 0 to 10 s of jitter on top.
     */
    private long getNextSubscribeWaitTimeInMillis(int subscribeCount) {
        long subscribeMaxRetryDelayInMs = SubscribeHandler.SUBSCRIBE_MAX_RETRY_DELAY_IN_MS;

        long subscribeInitialRetryDelayInMs = SubscribeHandler.SUBSCRIBE_INITIAL_RETRY_DELAY_IN_MS;

        long baseInterval =
                Math.min(
                        subscribeMaxRetryDelayInMs,
                        subscribeInitialRetryDelayInMs * (long) Math.pow(2, subscribeCount - 1));

        // Exponential backoff capped at the max delay, plus random jitter.
        long jitter =
                (long)
                        (SubscribeHandler.SUBSCRIBE_MAX_RETRY_JITTER_IN_MS *
                                Math.random());

        return baseInterval + jitter;
    }

    @Override
    public void run() {
        Trace.beginSection("DeviceConfig.SubscribeVerifierRunnable");
        try {
            if (subscribeHandler.hasSuccessfullySubscribed()) {
                Logger.info(
                        SubscribeHandler.TAG, "Detected a successful subscribe. Disable retry."
                );
                // Dropping the reference makes a later resubscribe create a new executor.
                subscribeHandler.mSubscribeExecutor = null;
                return;
            }

            // The count is incremented before the limit check. At 10, the chain stops without
            // scheduling another attempt.
            int subscribeFailureCount =
                    subscribeHandler.mSubscribeState.incrementFailedCount();
            if (subscribeFailureCount >= SubscribeHandler.SUBSCRIBE_MAX_FAILURES) {
                DeviceConfigTelemetryLogger.logSubscribeFailure(
                        subscribeHandler.mContext, "Max retries reached", subscribeFailureCount,
                        subscribeHandler.mSubscribeState.mSubscribeSucceededCount);
                subscribeHandler.mSubscribeExecutor = null;
                return;
            }

            DeviceConfigTelemetryLogger.logSubscribeFailure(
                    subscribeHandler.mContext, "Retry subscribe", subscribeFailureCount,
                    subscribeHandler.mSubscribeState.mSubscribeSucceededCount);

            // With a null executor the failure is logged and the chain ends.
            ScheduledExecutorService executor = subscribeHandler.mSubscribeExecutor;
            if (executor != null) {
                long nextSubscribeWaitTimeInMs =
                        getNextSubscribeWaitTimeInMillis(subscribeFailureCount);
                Logger.infoFormat(
                        SubscribeHandler.TAG,
                        "Did not get a successful subscribe in time. Trying again in %d milliseconds.",
                        nextSubscribeWaitTimeInMs
                );
                executor.schedule(
                        new SubscribeHandler$SubscribeRunnable(subscribeHandler, mMobileConfigCallback),
                        nextSubscribeWaitTimeInMs, TimeUnit.MILLISECONDS);
            } else {
                DeviceConfigTelemetryLogger.logInternalError(subscribeHandler.mContext, "Null Subscribe Executor");
            }
        } catch (Throwable throwable) {
            DeviceConfigTelemetryLogger.logInternalError(subscribeHandler.mContext, throwable);
        } finally {
            Trace.endSection();
        }
    }
}
