/*
 * Drives the client's subscription to the MobileConfig service and retries it until it succeeds.
 * subscribe() records the caller in SubscribeState, schedules a SubscribeVerifierRunnable on
 * mSubscribeExecutor 30 s ahead, then issues the service call through
 * callMobileConfigClientSubscribe. SubscribeCallback receives the service events: on success it
 * adds per-config change listeners, starts a full async fetch, completes the success future and
 * posts the caller's callback to the main thread, and on service death it may call resubscribe().
 * While no success is seen, the verifier and SubscribeRunnable schedule each other on the shared
 * executor with growing delays; setting mSubscribeExecutor to null ends that chain.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;
import app.broadcast.actions.BackgroundExecutor;
import app.broadcast.actions.Logger;
import common.MobileConfigCallback;
import common.MobileConfigChangeListener;

import android.content.Context;
import android.os.Trace;

import com.lorletix.deviceconfigclient.ota.IDeviceConfigOtaHelper;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A collection of methods that handles subscription.
 */
public class SubscribeHandler {
    /**
     * Base wait before a resubscribe after the service dies; resubscribe() adds up to 10 s of
     * jitter, so the attempt runs 5 to 15 s later.
     */
    public static final long RESUBSCRIBE_INITIAL_DELAY_IN_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Time after each subscribe call before the verifier checks whether it succeeded.
     */
    public static final long SUBSCRIBE_CHECK_DELAY_IN_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * First retry step; getNextSubscribeWaitTimeInMillis doubles it for each counted failure.
     */
    public static final long SUBSCRIBE_INITIAL_RETRY_DELAY_IN_MS = TimeUnit.SECONDS.toMillis(30);
    public static final long SUBSCRIBE_MAX_RETRY_JITTER_IN_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Retry cap of 900,000 ms. Failure counts 1 to 5 give 30, 60, 120, 240 and 480 s; count 6
     * would give 960 s and is capped to 900 s.
     */
    public static final long SUBSCRIBE_MAX_RETRY_DELAY_IN_MS = TimeUnit.SECONDS.toMillis(15 * 60);
    /**
     * The verifier gives up once the failure count reaches this value, logging instead of
     * scheduling another attempt.
     */
    public static final int SUBSCRIBE_MAX_FAILURES = 10;
    public static final String TAG = "SubscribeHandler";
    public final Context mContext;
    public final BackgroundExecutor mMobileConfigClient;
    /**
     * May be null; both change-notification paths then treat every config name as allowed.
     */
    public final Set mConfigBlocklist;
    public final DeviceConfigClient.AsyncWorkManager mAsyncWorkManager;
    public final APIPicker mAPIPicker;
    /**
     * Completed at most once, by the first connect or subscribe-success event;
     * hasSuccessfullyConnected reads it.
     */
    public final CompletableFuture mServiceConnectedFuture;
    public final CompletableFuture mSubscribeSuccessFuture;
    public final IDeviceConfigOtaHelper mOtaHelper;
    public final Map mSessionInfo;
    /**
     * When false, a service death is only logged and no resubscribe is started.
     */
    public boolean mAIDLConfigChangeEnabled;
    /**
     * Executor shared by the retry chain. The verifier sets it to null to stop retrying;
     * resubscribe() creates a new one only if it is null.
     */
    public ScheduledExecutorService mSubscribeExecutor;
    /**
     * When false, a successful subscribe adds no change listeners and starts no fetch.
     */
    public boolean mAutoFetchEnabled = true;
    // States of the Subscribe Process
    public final SubscribeState mSubscribeState = new SubscribeState();
    public final ChangeListener mChangeListener;
    /**
     * Only consulted inside the auto-fetch branch of the success callback.
     */
    public boolean mShouldAsyncFetch = true;

    /**
     * Makes adding listeners happen once and removal run only after a completed add.
     */
    public boolean mChangeListenersAdded = false;
    /**
     * Not final: resubscribe() swaps in a freshly loaded map before subscribing again.
     */
    public ParamsMap mParamsMap;
    public final boolean mUseOta;

    public SubscribeHandler(
            Context context, BackgroundExecutor client, ParamsMap paramsMap,
            Map sessionInfo,
            Set configBlocklist,
            DeviceConfigClient.AsyncWorkManager asyncFetch, APIPicker apiPicker,
            IDeviceConfigOtaHelper otaHelper, boolean useOta, boolean useAIDLConfigChangeCallback,
            CompletableFuture subscribeSuccessFuture, CompletableFuture serviceConnected) {
        mContext = context;
        mMobileConfigClient = client;
        mConfigBlocklist = configBlocklist;
        // The listener keeps a back reference so it can read the blocklist and reach the params
        // fetcher.
        mChangeListener = new ChangeListener(this);
        mAsyncWorkManager = asyncFetch;
        mAPIPicker = apiPicker;
        mSubscribeSuccessFuture = subscribeSuccessFuture;
        mServiceConnectedFuture = serviceConnected;
        mParamsMap = paramsMap;
        mOtaHelper = otaHelper;
        mSessionInfo = sessionInfo;
        mUseOta = useOta;
        mAIDLConfigChangeEnabled = useAIDLConfigChangeCallback;
    }

    /**
     * False only for the exact unknown-version marker; any other string, including null, counts as
     * valid.
     */
    public static boolean isParamsMapVersionValid(String paramMapVersion) {
        return !"##UNKNOWN_VERSION##".equals(paramMapVersion);
    }

    /**
     * Registers the single shared mChangeListener once per config name of the current params map;
     * called from the subscribe-success callback.
     */
    final void addChangeListeners() {
        if (mMobileConfigClient == null) {
            Logger.error(
                    TAG,
                    "MobileConfig client is not initialized properly - Can't add change listeners."
            );
            return;
        }
        // A second success (for example after a resubscribe) reaches this guard and adds nothing
        // more.
        if (mChangeListenersAdded) {
            Logger.warn(TAG, "ChangeListeners have been already added.");
            return;
        }
        Trace.beginSection("DeviceConfigClient.addChangeListeners");
        Iterator iterator = mParamsMap.getConfigNames().iterator();
        while (iterator.hasNext()) {
            String configName = ObjectUtils.nextString(iterator);
            mMobileConfigClient.addChangeListener(configName, mChangeListener);
        }
        mChangeListenersAdded = true;
        Trace.endSection();
    }

    /**
     * Needs no null check on the client: the flag is only true after addChangeListeners passed its
     * own null check.
     */
    private void removeChangeListeners() {
        if (!mChangeListenersAdded) {
            return;
        }
        Iterator iterator = mParamsMap.getConfigNames().iterator();
        while (iterator.hasNext()) {
            String configName = ObjectUtils.nextString(iterator);
            mMobileConfigClient.removeChangeListener(configName, mChangeListener);
        }
        mChangeListenersAdded = false;
    }

    /**
     * Picks the subscribe overload from the params map. With a valid version, a usable added map
     * and OTA on, both base and added maps are sent; with a valid version otherwise, only the base
     * map; with the unknown-version marker, no maps at all.
     */
    final void callMobileConfigClientSubscribe(MobileConfigCallback callback) {
        ParamsMap paramsMap = mParamsMap;
        boolean hasValidParamsMapVersion = isParamsMapVersionValid(paramsMap.mCurrentVersion);
        if (hasValidParamsMapVersion && paramsMap.mAddedParamsMapIsEmptyOrValid && mUseOta) {
            mMobileConfigClient.subscribe(
                    callback, paramsMap.mBaseParamsMapV2, paramsMap.mAddedParamsMapV2, mSessionInfo);
        } else if (hasValidParamsMapVersion) {
            mMobileConfigClient.subscribe(callback, paramsMap.mBaseParamsMapV2, null, mSessionInfo);
        } else {
            mMobileConfigClient.subscribe(callback, null, mSessionInfo);
        }
    }

    final void resubscribe() {
        // A service death during an ongoing subscribe is ignored because the running retry chain
        // already covers it.
        if (getSubscribeStatus() == SubscribeStatus.SUBSCRIBING) {
            Logger.warn(TAG, "Detected MobileConfigService died while already subscribing. Will not retry");
            return;
        }

        // The state decides whether this call may start; any result other than JustSubscribing
        // means another subscribe owns the process.
        SubscribeState.SubscribeCallStatus subscribeCallStatus = mSubscribeState.setResubscribeStarted();

        if (subscribeCallStatus != SubscribeState.SubscribeCallStatus.JustSubscribing) {
            Logger.warnFormat(
                    TAG,
                    "Cannot initate resubscribe, subscribe already in progress. subscribeCallStaus=%s",
                    ObjectUtils.objectArrayOf(subscribeCallStatus, 1)
            );
            return;
        }

        // Reloaded before building the callback so the new subscribe call sends maps that match
        // the restarted service.
        mParamsMap = ParamsMapLoader.loadParamsMap(mContext, mMobileConfigClient, mOtaHelper,
                mConfigBlocklist);

        long subscribeStart = DeviceConfigClientUtil.getTimeInMillis();
        // Wraps the existing main callback, so callers registered on the first subscribe are
        // notified when this attempt succeeds.
        SubscribeCallback subscribeCallback = new SubscribeCallback(
                this, mSubscribeState.mMainCallback, subscribeStart);

        ScheduledExecutorService subscribeExecutor = mSubscribeExecutor;
        // Reuses a live retry executor; after the chain was stopped (field nulled) a new one is
        // created.
        if (subscribeExecutor == null) {
            subscribeExecutor = StaticUtilWrapper.createThreadExecutor(
                    "Resubscribe", new DeviceConfigClientUtil.ThreadExecutorFactory("Resubscribe"));
            mSubscribeExecutor = subscribeExecutor;
        }

        // Random 0 to 10,000 ms spread added to the 5 s base.
        long jitter = (long) (SUBSCRIBE_MAX_RETRY_JITTER_IN_MS * Math.random());

        // SubscribeRunnable schedules its own verifier before calling subscribe, which restarts
        // the verify/retry loop.
        subscribeExecutor.schedule(
                new SubscribeRunnable(this, subscribeCallback),
                RESUBSCRIBE_INITIAL_DELAY_IN_MS + jitter, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true when this call started the subscribe process, false when one was already
     * started or the attempt threw.
     */
    public boolean subscribe(DeviceConfigCallback callback) {
        SubscribeState.SubscribeCallStatus subscribeCallStatus = mSubscribeState.setSubscribeCalled(
                callback);

        if (subscribeCallStatus != SubscribeState.SubscribeCallStatus.JustSubscribing) {
            Logger.warn(TAG, "Subscribe() already called");
            // Only an already successful subscribe answers the new callback at once, synchronously
            // on the calling thread.
            if (callback != null && subscribeCallStatus == SubscribeState.SubscribeCallStatus.Succeeded) {
                callback.onSuccess();
            }
            return false;
        }

        SubscribeState.MainDeviceConfigCallback mainCallback = mSubscribeState.mMainCallback;
        try {
            long subscribeStart = DeviceConfigClientUtil.getTimeInMillis();
            SubscribeCallback subscribeCallback = new SubscribeCallback(
                    this, mainCallback, subscribeStart);
            if (mMobileConfigClient != null) {
                // The API picker is handed to the client before any subscribe call is made with
                // it.
                mMobileConfigClient.mServiceAPIPicker = mAPIPicker;
                ScheduledExecutorService subscribeExecutor = StaticUtilWrapper.createThreadExecutor(
                        "Subscribe", new DeviceConfigClientUtil.ThreadExecutorFactory("Subscribe"));
                mSubscribeExecutor = subscribeExecutor;
                // The verifier is scheduled before the service call so that a call that never
                // reports back is still detected and retried.
                subscribeExecutor.schedule(
                        new SubscribeVerifierRunnable(this, subscribeCallback),
                        SUBSCRIBE_CHECK_DELAY_IN_MS, TimeUnit.MILLISECONDS);
                callMobileConfigClientSubscribe(subscribeCallback);
            }
            return true;
        } catch (Exception e) {
            // If there is an exception, we should give up subscribing.
            DeviceConfigTelemetryLogger.logSubscribeFailure(
                    mContext, e, mSubscribeState.mSubscribeFailedCount,
                    mSubscribeState.mSubscribeSucceededCount);
            // Failure goes straight to the main callback on the current thread rather than being
            // posted to the main thread.
            mainCallback.onFailure("subscribe() threw an exception");
            return false;
        }
    }

    /**
     * Clears subscribe state first, then drops the change listeners so no further change
     * notifications trigger fetches.
     */
    public void reset() {
        mSubscribeState.reset();
        removeChangeListeners();
    }

    public boolean hasSuccessfullySubscribed() {
        return mSubscribeState.getSubscribeStatus() == SubscribeStatus.SUCCEEDED;
    }

    public void enableAutoFetch(boolean enabled) {
        mAutoFetchEnabled = enabled;
    }

    public boolean hasSuccessfullyConnected() {
        // True only when the connect future completed normally.
        return mServiceConnectedFuture.isDone() && !mServiceConnectedFuture.isCompletedExceptionally();
    }

    public void disableAsyncFetch() {
        mShouldAsyncFetch = false;
    }

    public void runOnceSubscribeCompleted(Runnable subscribeCompletedTask) {
        // UNSUBSCRIBED is a usage error and SUCCEEDED runs the task now on the caller's thread;
        // while subscribing the state keeps the task to run later.
        switch (mSubscribeState.registerTemporaryCallbackWhileSubscribing(subscribeCompletedTask)) {
            case UNSUBSCRIBED:
                throw new AssertionError("Did not start a subscribe");
            case SUCCEEDED:
                subscribeCompletedTask.run();
        }
        // While subscribing, the task stays registered as a temporary callback
    }

    public ChangeListener getChangeListener() {
        return mChangeListener;
    }

    public SubscribeStatus getSubscribeStatus() {
        return mSubscribeState.getSubscribeStatus();
    }

    public void removeCallback(DeviceConfigCallback callback) {
        mSubscribeState.removeSubscribeCallback(callback);
    }

    public SubscribeState.MainDeviceConfigCallback getMainCallback() {
        return mSubscribeState.mMainCallback;
    }

    public void runCallbackOnMainThread(Runnable runnableCallback) {
        // Used for every caller-facing success and failure notification from the service
        // callbacks.
        StaticUtilWrapper.postRunnableToMainThread(mContext, runnableCallback);
    }

    /**
     * Per-config listener: each notification triggers an async fetch of just that config unless it
     * is blocklisted.
     */
    public static class ChangeListener implements MobileConfigChangeListener {
        public final SubscribeHandler subscribeHandler;

        public ChangeListener(final SubscribeHandler subscribeHandler) {
            this.subscribeHandler = subscribeHandler;
        }

        @Override
        public void onConfigChanged(String configName) {
            Set configBlocklist = subscribeHandler.mConfigBlocklist;
            if ((configBlocklist == null || !configBlocklist.contains(configName))) {
                subscribeHandler.mAsyncWorkManager.getParamsFetcher().fetchConfigsAsync(
                        Collections.singleton(configName),
                        DeviceConfigClient.ChangeNotificationSource.CONTENT_OBSERVER);
            }
        }
    }

    /**
     * Service callback bound to one subscribe attempt; mSubscribeStart is the time the attempt
     * began and feeds the telemetry durations.
     */
    public static class SubscribeCallback implements MobileConfigCallback {
        public final SubscribeHandler subscribeHandler;

        public final long mSubscribeStart;
        public final DeviceConfigCallback mCallback;

        public SubscribeCallback(
                final SubscribeHandler subscribeHandler, DeviceConfigCallback callback,
                long subscribeStart) {
            this.subscribeHandler = subscribeHandler;
            mCallback = callback;
            mSubscribeStart = subscribeStart;
        }

        @Override
        public void onMobileConfigServiceConnected() {
            // The isDone check makes connect telemetry and completion happen once, even across
            // reconnects or a later success event.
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
            // Resubscribing on death only happens with the AIDL config-change callback enabled.
            if (subscribeHandler.mAIDLConfigChangeEnabled) {
                subscribeHandler.resubscribe();
            }
        }

        @Override
        public void onMobileConfigSubscribeSuccess() {
            // A success implies a connection, so the connect future is completed here if the
            // connect event was not seen.
            onMobileConfigServiceConnected();

            DeviceConfigTelemetryLogger.logSubscribeSuccess(
                    subscribeHandler.mContext, subscribeHandler.mSubscribeState.mSubscribeFailedCount,
                    subscribeHandler.mSubscribeState.mSubscribeSucceededCount,
                    DeviceConfigClientUtil.getTimeInMillis() - mSubscribeStart);

            // Listeners and the full fetch are set up only when auto-fetch is on; the full fetch
            // can be turned off separately by disableAsyncFetch.
            if (subscribeHandler.mAutoFetchEnabled) {
                subscribeHandler.addChangeListeners();
                if (subscribeHandler.mShouldAsyncFetch) {
                    subscribeHandler.mAsyncWorkManager.getParamsFetcher().fetchAllConfigsAsync();
                }
            }

            // Runs after the listener loop has read config names from the same map.
            subscribeHandler.mParamsMap.clearSubscribeParams();

            // The success future completes before the caller's callback is posted to the main
            // thread.
            subscribeHandler.mSubscribeSuccessFuture.complete(null);

            subscribeHandler.runCallbackOnMainThread(
                    () -> mCallback.onSuccess());
        }

        @Override
        public void onMobileConfigSubscribeFailure(String errorMessage) {
            // A null error becomes a fixed message so telemetry and the caller always get a
            // string.
            if (errorMessage == null) {
                errorMessage = "Unknown Subscribe Error";
            }
            DeviceConfigTelemetryLogger.logSubscribeFailure(
                    subscribeHandler.mContext, errorMessage, subscribeHandler.mSubscribeState.mSubscribeFailedCount,
                    subscribeHandler.mSubscribeState.mSubscribeSucceededCount);

            // Effectively final copy needed for capture in the lambda.
            final String finalErrorMessage = errorMessage;
            subscribeHandler.runCallbackOnMainThread(
                    () -> mCallback.onFailure(finalErrorMessage));
        }

        @Override
        public void onConfigsChanged(List configNames) {
            // AIDL change path: filters the batch through the blocklist and issues one fetch for
            // all remaining names.
            Trace.beginSection("DeviceConfig.onConfigsChanged(AIDL)");

            // A HashSet also removes duplicate names in the batch.
            Set changedConfigs = new HashSet();
            for (Object name : configNames) {
                Set configBlocklist = subscribeHandler.mConfigBlocklist;
                if (configBlocklist == null || !configBlocklist.contains(name)) {
                    changedConfigs.add(name);
                }
            }

            // If every name is blocklisted, the fetch still runs with an empty set.
            subscribeHandler.mAsyncWorkManager.getParamsFetcher().fetchConfigsAsync(
                    changedConfigs,
                    DeviceConfigClient.ChangeNotificationSource.AIDL);

            Trace.endSection();
        }
    }

    /**
     * One retry attempt, scheduled by the verifier or by resubscribe().
     */
    public static class SubscribeRunnable implements Runnable {
        public final MobileConfigCallback mMobileConfigCallback;
        public final SubscribeHandler subscribeHandler;

        public SubscribeRunnable(
                final SubscribeHandler subscribeHandler, MobileConfigCallback mobileConfigCallback) {
            this.subscribeHandler = subscribeHandler;
            mMobileConfigCallback = mobileConfigCallback;
        }

        @Override
        public void run() {
            // Stops the chain quietly when an earlier attempt already succeeded.
            if (subscribeHandler.hasSuccessfullySubscribed()) {
                return;
            }

            try {
                ScheduledExecutorService executor = subscribeHandler.mSubscribeExecutor;
                // Schedules the next verifier before re-issuing the call, so every attempt is
                // checked after 30 s.
                if (executor != null) {
                    executor.schedule(
                            new SubscribeVerifierRunnable(subscribeHandler, mMobileConfigCallback),
                            SubscribeHandler.SUBSCRIBE_CHECK_DELAY_IN_MS, TimeUnit.MILLISECONDS);
                } else {
                    DeviceConfigTelemetryLogger.logInternalError(subscribeHandler.mContext, "Null Subscribe Executor");
                }

                subscribeHandler.callMobileConfigClientSubscribe(mMobileConfigCallback);
            } catch (Throwable throwable) {
                // Any throwable is logged rather than escaping into the scheduled task, where it
                // would only fail the task's future.
                DeviceConfigTelemetryLogger.logInternalError(subscribeHandler.mContext, throwable);
            }
        }
    }

    public static class SubscribeVerifierRunnable implements Runnable {
        public final MobileConfigCallback mMobileConfigCallback;
        public final SubscribeHandler subscribeHandler;

        public SubscribeVerifierRunnable(
                final SubscribeHandler subscribeHandler, MobileConfigCallback mobileConfigCallback) {
            this.subscribeHandler = subscribeHandler;
            mMobileConfigCallback = mobileConfigCallback;
        }

        /**
         * Waits initial delay times 2^(count-1), capped at the max, plus 0 to 10 s jitter.
         * Example: count 3 gives 30,000 * 4 = 120,000 ms plus jitter; count 1 gives 30,000 ms plus
         * jitter.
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
                    // Nulling the executor ends the chain and lets a later resubscribe() create a
                    // fresh one.
                    subscribeHandler.mSubscribeExecutor = null;
                    return;
                }

                // Each check that finds no success counts as one failure.
                int subscribeFailureCount =
                        subscribeHandler.mSubscribeState.incrementFailedCount();
                // Example: the check that raises the count to 10 logs "Max retries reached" and
                // stops without scheduling.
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

                // Read again here because another path may have cleared the executor since this
                // check started.
                ScheduledExecutorService executor = subscribeHandler.mSubscribeExecutor;
                if (executor != null) {
                    long nextSubscribeWaitTimeInMs =
                            getNextSubscribeWaitTimeInMillis(subscribeFailureCount);
                    Logger.infoFormat(
                            SubscribeHandler.TAG,
                            "Did not get a successful subscribe in time. Trying again in %d milliseconds.",
                            nextSubscribeWaitTimeInMs
                    );
                    // The retry wraps the same service callback, so the original start time still
                    // feeds the telemetry durations.
                    executor.schedule(
                            new SubscribeRunnable(subscribeHandler, mMobileConfigCallback),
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
}
