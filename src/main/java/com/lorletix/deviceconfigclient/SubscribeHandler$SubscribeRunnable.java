package com.lorletix.deviceconfigclient;

import common.MobileConfigCallback;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One subscribe attempt, scheduled by resubscribe or by the verifier.
 */
public class SubscribeHandler$SubscribeRunnable implements Runnable {
    public final MobileConfigCallback mMobileConfigCallback;
    public final SubscribeHandler subscribeHandler;

    public SubscribeHandler$SubscribeRunnable(
            final SubscribeHandler subscribeHandler, MobileConfigCallback mobileConfigCallback) {
        this.subscribeHandler = subscribeHandler;
        mMobileConfigCallback = mobileConfigCallback;
    }

    @Override
    public void run() {
        // If a subscribe succeeded in the meantime, the chain ends here without another attempt.
        if (subscribeHandler.hasSuccessfullySubscribed()) {
            return;
        }

        try {
            ScheduledExecutorService executor = subscribeHandler.mSubscribeExecutor;
            if (executor != null) {
                // The next check is scheduled before subscribe is called. That way, an attempt
                // that throws or never answers is still counted and retried.
                executor.schedule(
                        new SubscribeHandler$SubscribeVerifierRunnable(subscribeHandler, mMobileConfigCallback),
                        SubscribeHandler.SUBSCRIBE_CHECK_DELAY_IN_MS, TimeUnit.MILLISECONDS);
            } else {
                DeviceConfigTelemetryLogger.logInternalError(subscribeHandler.mContext, "Null Subscribe Executor");
            }

            subscribeHandler.callMobileConfigClientSubscribe(mMobileConfigCallback);
        } catch (Throwable throwable) {
            DeviceConfigTelemetryLogger.logInternalError(subscribeHandler.mContext, throwable);
        }
    }
}
