/*
 * Wraps a CompletableFuture for one parameter read, together with a policy that decides which
 * value sources may complete it. Producers call tryComplete with a ValueInfo or a
 * ValueLoggingIdPair. evaluatePolicy rejects any value once the future is done and, in
 * ANY_SERVER_VALUE_OK mode, any source other than client override, server or cached. complete
 * stores the pair and timestamps before completing the future. get waits, sends the exposure, logs
 * timing telemetry on the first return and records the value in the debug cache. On any failure it
 * returns the type's default.
 */
package com.lorletix.deviceconfigclient;

import android.content.Context;
import android.os.StrictMode;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.debug.cache.DebugCache;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;
import com.lorletix.deviceconfigclient.shared.logging.ValueType;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class MDCFuture {
    public final Context mAppContext;
    public final DebugCache mDebugCache;
    public final CompletableFuture<Object> mFuture;

    /**
     * Set by complete before the future completes; get treats a null here after a successful wait
     * as an error.
     */
    public ValueLoggingIdPair mCompletedValues;

    /**
     * Null until complete or completeExceptionally runs; get then reports completion offsets as
     * null.
     */
    public Long mCompletionTimeInMicros;

    public Long mCompletionTimeInMillis;
    public final ExposureHandler mExposureHandler;
    public final String mParamName;
    public final MDCGetPolicy mPolicy;
    public final long mStartTimeInMicros;
    public final long mStartTimeInMillis;
    public final TypeInfo mTypeInfo;
    public final ValueType mValueType;
    public boolean mIsSessionless = false;

    public MDCFuture(TypeInfo typeInfo, ValueType valueType, String paramName, CompletableFuture<Object> future, MDCGetPolicy policy, ExposureHandler exposureHandler, DebugCache debugCache, Context appContext, long startTimeInMillis, long startTimeInMicros) {
        this.mTypeInfo = typeInfo;
        this.mValueType = valueType;
        this.mParamName = paramName;
        this.mFuture = future;
        // With a timeout, orTimeout fails the future with a TimeoutException after that many
        // milliseconds, and get turns this into the default value. Without one, get waits
        // indefinitely.
        Number timeoutInMs = policy.mTimeoutInMs;
        if (timeoutInMs != null) {
            future.orTimeout(timeoutInMs.intValue(), TimeUnit.MILLISECONDS);
        }
        this.mPolicy = policy;
        this.mExposureHandler = exposureHandler;
        this.mDebugCache = debugCache;
        this.mAppContext = appContext;
        this.mStartTimeInMillis = startTimeInMillis;
        this.mStartTimeInMicros = startTimeInMicros;
    }

    public boolean tryComplete(ValueInfo valueInfo) {
        boolean accepted = evaluatePolicy(valueInfo.mPairToReturn.mMobileConfigValueSource, valueInfo.getSource());
        if (accepted) {
            complete(valueInfo.mPairToReturn, valueInfo.mSessionless);
        }
        return accepted;
    }

    private boolean evaluatePolicy(MobileConfigValueSource mcValueSource, String valueSourceString) {
        if (this.mFuture.isDone()) {
            return false;
        }
        // ANY_SERVER_VALUE_OK only accepts overrides, server values and cached values
        if (mcValueSource != MobileConfigValueSource.MCS_CLIENT_OVERRIDE && this.mPolicy.mMode == MDCGetPolicy.Mode.ANY_SERVER_VALUE_OK && mcValueSource != MobileConfigValueSource.SERVER && !valueSourceString.equals(Source.CACHED.name())) {
            return false;
        }
        return true;
    }

    /**
     * Applies no policy check, so callers that need it go through tryComplete. The fields are
     * written before mFuture.complete so that a thread woken in get finds the pair, flag and times
     * already set.
     */
    public void complete(ValueLoggingIdPair results, boolean sessionless) {
        this.mCompletedValues = results;
        this.mIsSessionless = sessionless;
        this.mCompletionTimeInMillis = Long.valueOf(DeviceConfigClientUtil.getTimeInMillis());
        this.mCompletionTimeInMicros = Long.valueOf(DeviceConfigClientUtil.getTimeInMicros());
        this.mFuture.complete(results.mValue);
        this.mCompletedValues.markAccessed();
    }

    public boolean tryComplete(ValueLoggingIdPair results, boolean sessionless) {
        boolean accepted = evaluatePolicy(results.mMobileConfigValueSource, results.mSource.name());
        if (accepted) {
            complete(results, sessionless);
        }
        return accepted;
    }

    public void completeExceptionally(Exception exception) {
        this.mCompletionTimeInMillis = Long.valueOf(DeviceConfigClientUtil.getTimeInMillis());
        this.mCompletionTimeInMicros = Long.valueOf(DeviceConfigClientUtil.getTimeInMicros());
        this.mFuture.completeExceptionally(exception);
    }

    /**
     * supplyAsync with no executor runs the blocking get on the common pool. Since get returns a
     * default instead of throwing, the returned future completes normally even on timeout.
     */
    public CompletableFuture<Object> toCompletableFuture() {
        return CompletableFuture.supplyAsync(new Supplier<Object>() {
            @Override
            public Object get() {
                return MDCFuture.this.get();
            }
        });
    }

    public boolean isDone() {
        return this.mFuture.isDone();
    }

    public Object get() {
        // Reports this call to StrictMode as slow, so slow-call detection on the calling thread
        // can flag it.
        StrictMode.noteSlowCall("MDCFuture.get can require IO and take a long time to respond to API calls");
        try {
            Object value = this.mFuture.get();
            ValueLoggingIdPair completedValues = this.mCompletedValues;
            if (completedValues == null) {
                throw new AssertionError("MDCFuture should complete successfully only if there's an attached ValueLoggingIdPair.");
            }
            // The exposure is sent on every successful get; ExposureHandler itself drops repeats
            // of a logging id.
            this.mExposureHandler.sendExposureToService(this.mParamName, completedValues.mLoggingId, completedValues.mValue, this.mValueType);
            ValueLoggingIdPair returnedValues = this.mCompletedValues;
            // Telemetry is logged only for the first get() of a completed value
            if (!returnedValues.mReturned) {
                // Elapsed times run from the start to now, completion times from the start to
                // completion. With a start of 1000 ms, completion at 1025 and this call at 1040,
                // elapsed is 40 and completion is 25.
                long elapsedMillis = DeviceConfigClientUtil.getTimeInMillis() - this.mStartTimeInMillis;
                long elapsedMicros = DeviceConfigClientUtil.getTimeInMicros() - this.mStartTimeInMicros;
                Long completionMillis = this.mCompletionTimeInMillis == null ? null
                        : Long.valueOf(this.mCompletionTimeInMillis.longValue() - this.mStartTimeInMillis);
                Long completionMicros = this.mCompletionTimeInMicros == null ? null
                        : Long.valueOf(this.mCompletionTimeInMicros.longValue() - this.mStartTimeInMicros);
                ClientTelemetryHelper.logMDCFutureGetNewValue(this.mAppContext, this.mValueType, this.mParamName, returnedValues,
                        this.mIsSessionless, elapsedMillis, elapsedMicros, completionMillis, completionMicros, this.mPolicy);
                returnedValues = this.mCompletedValues;
                // Marking the pair returned means later get calls still send the exposure and
                // update the cache, but skip this telemetry.
                returnedValues.mReturned = true;
            }
            // The debug cache records the value under its source name and returns the value as the
            // result.
            return this.mDebugCache.putAndReturn(this.mParamName, value, returnedValues.mSource.name());
        } catch (Throwable e) {
            // Reached on a timeout, an exceptional completion, an interrupt (whose status is set
            // again) or the missing-values AssertionError. Each returns the type's default with
            // source DEFAULT_VALUE.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // The default comes from the TypeInfo for this parameter, so a failed read never
            // throws to the caller.
            Object defaultValue = this.mTypeInfo.getDefault(this.mParamName);
            long elapsedMillis = DeviceConfigClientUtil.getTimeInMillis() - this.mStartTimeInMillis;
            long elapsedMicros = DeviceConfigClientUtil.getTimeInMicros() - this.mStartTimeInMicros;
            DeviceConfigTelemetryLogger.logGetLatestDefaultValue(this.mAppContext, this.mValueType, this.mParamName,
                    String.valueOf(defaultValue), elapsedMillis, elapsedMicros, this.mPolicy.mMode.toString(),
                    this.mPolicy.mTimeoutInMs, e);
            return this.mDebugCache.putAndReturn(this.mParamName, defaultValue, Source.DEFAULT_VALUE.name());
        }
    }
}
