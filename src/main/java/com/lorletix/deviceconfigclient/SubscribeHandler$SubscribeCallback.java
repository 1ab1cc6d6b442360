package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import common.MobileConfigCallback;

import android.os.Trace;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives service events for one subscribe attempt. mSubscribeStart is taken when the attempt is
 * built and is used for the latency values in telemetry.
 */
public class SubscribeHandler$SubscribeCallback implements MobileConfigCallback {
    public final SubscribeHandler subscribeHandler;

    public final long mSubscribeStart;
    public final DeviceConfigCallback mCallback;

    public SubscribeHandler$SubscribeCallback(
            final SubscribeHandler subscribeHandler, DeviceConfigCallback callback,
            long subscribeStart) {
        this.subscribeHandler = subscribeHandler;
        mCallback = callback;
        mSubscribeStart = subscribeStart;
    }

    @Override
    public void onMobileConfigServiceConnected() {
        // Only the first connection is logged and completes the future. Later calls, such as after
        // a resubscribe, do nothing.
        if (!subscribeHandler.mServiceConnectedFuture.isDone()) {
            DeviceConfigTelemetryLogger.logServiceConnected(
                    subscribeHandler.mContext,
                    DeviceConfigClientUtil.getTimeInMillis() - mSubscribeStart);
            subscribeHandler.mServiceConnectedFuture.complete(null);
        }
    }

    @Override
    public void onMobileConfigServiceDied() {
        Logger.warn("SubscribeHandler", "Detected MobileConfigService died");
        // Without the AIDL change callback, a dead service is only logged and no resubscribe
        // starts.
        if (subscribeHandler.mAIDLConfigChangeEnabled) {
            subscribeHandler.resubscribe();
        }
    }

    @Override
    public void onMobileConfigSubscribeSuccess() {
        // A success implies the service connected, so the connected future completes even when no
        // connect event came first.
        onMobileConfigServiceConnected();

        DeviceConfigTelemetryLogger.logSubscribeSuccess(
                subscribeHandler.mContext, subscribeHandler.mSubscribeState.mSubscribeFailedCount,
                subscribeHandler.mSubscribeState.mSubscribeSucceededCount,
                DeviceConfigClientUtil.getTimeInMillis() - mSubscribeStart);

        // With auto fetch off, neither the listeners nor the full fetch are set up.
        if (subscribeHandler.mAutoFetchEnabled) {
            subscribeHandler.addChangeListeners();
            if (subscribeHandler.mShouldAsyncFetch) {
                subscribeHandler.mAsyncWorkManager.getParamsFetcher().fetchAllConfigsAsync();
            }
        }

        // Cleared only on success. After a failure, the retry sends the same params map again.
        subscribeHandler.mParamsMap.clearSubscribeParams();

        subscribeHandler.mSubscribeSuccessFuture.complete(null);

        // mCallback runs on the main thread, after both futures are complete.
        subscribeHandler.runCallbackOnMainThread(
                () -> mCallback.onSuccess());
    }

    @Override
    public void onMobileConfigSubscribeFailure(String errorMessage) {
        // A null message is replaced so telemetry and the callback always receive text.
        if (errorMessage == null) {
            errorMessage = "Unknown Subscribe Error";
        }
        DeviceConfigTelemetryLogger.logSubscribeFailure(
                subscribeHandler.mContext, errorMessage, subscribeHandler.mSubscribeState.mSubscribeFailedCount,
                subscribeHandler.mSubscribeState.mSubscribeSucceededCount);

        final String finalErrorMessage = errorMessage;
        subscribeHandler.runCallbackOnMainThread(
                () -> mCallback.onFailure(finalErrorMessage));
    }

    @Override
    public void onConfigsChanged(List arrayList) {
        Trace.beginSection("DeviceConfig.onConfigsChanged(AIDL)");

        Set changedConfigs = new HashSet();
        // Blocklisted names are dropped. The fetch is still requested when none remain.
        for (Object name : arrayList) {
            Set configBlocklist = subscribeHandler.mConfigBlocklist;
            if (configBlocklist == null || !configBlocklist.contains(name)) {
                changedConfigs.add(name);
            }
        }

        subscribeHandler.mAsyncWorkManager.getParamsFetcher().fetchConfigsAsync(
                changedConfigs,
                DeviceConfigClient.ChangeNotificationSource.AIDL);

        Trace.endSection();
    }
}
