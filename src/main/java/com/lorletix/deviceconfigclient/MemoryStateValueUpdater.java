/*
 * Decides, for each param update, whether a new value replaces what callers are handed now or only
 * the copy kept for serialization. It reports back whether the value changed and whether an app
 * restart is needed to see it. update() checks the param exists, creates and stores a ValueInfo
 * under the shared lock if none exists, and picks a CacheUpdateMode from the UpdateFlow (for
 * FETCH, from whether the value was already returned and what the main callback answers). It then
 * applies that mode, logs, and notifies the optional TriConsumer and callback. The values map and
 * lock come from the caller, so any other holder of them sees each update.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import common.ParamEntry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.Map;

/**
 * The class updates in-memory values in two ways: - Returns values to the callers of MCC library,
 * freezes for every new access mPair to be returned. - For background updates: save values to save
 * interface only, changes not put to memory.
 */
public class MemoryStateValueUpdater {
    /**
     * Tag for the debug-only messages written through Logger.
     */
    public static final String TAG = "MemoryStateValueUpdater";

    public final Context mContext;
    /**
     * Param name to ValueInfo; every get and put on it in this class holds mValuesLock.
     */
    public final Map mValues;
    /**
     * Param name to ParamEntry; an update for a name missing here is rejected before anything is
     * stored in mValues.
     */
    public final Map mParamsMapEntries;
    public final Object mValuesLock;

    /**
     * Optional: while null, a fetched value that was already returned stays SerializationOnly and
     * no change notification is sent.
     */
    public SubscribeState.MainDeviceConfigCallback mMainDeviceConfigCallback = null;
    /**
     * Volatile so a flag set on one thread is seen by the logging done on another.
     */
    public volatile boolean mIsDebugEnvironment;

    public MemoryStateValueUpdater(
            final Context context,
            final Map paramsMapEntries,
            final Map values,
            final Object valuesLock) {
        mContext = context;
        mParamsMapEntries = paramsMapEntries;
        mValues = values;
        mValuesLock = valuesLock;
        mIsDebugEnvironment = false;
    }

    public void setIsDebugEnvironment(boolean debugEnvironment) {
        mIsDebugEnvironment = debugEnvironment;
    }

    public void setMainDeviceConfigCallback(
            final SubscribeState.MainDeviceConfigCallback mainDeviceConfigCallback) {
        mMainDeviceConfigCallback = mainDeviceConfigCallback;
    }

    /**
     * Returns a Pair of (changed, appRestartRequired); the mode applied depends on the flow, on
     * whether the current value was already returned and on the main callback's answer.
     */
    public Pair update(
            final MemoryStateValueUpdater.UpdateFlow updateFlow,
            final String paramName,
            final Object value,
            final String loggingId,
            final long updateTimestampMS,
            MobileConfigValueSource mobileConfigValueSource,
            final DeviceConfigClient.TriConsumer triConsumer) {

        final ParamEntry paramsMapEntry = (ParamEntry) mParamsMapEntries.get(paramName);
        // Unknown param: reports telemetry and returns (false, false) without creating or changing
        // any ValueInfo.
        if (paramsMapEntry == null) {
            DeviceConfigTelemetryLogger.logInternalParamError(
                    mContext,
                    "Param not found in in-memory params map while updating memory state",
                    paramName);
            return Pair.create(false, false);
        }

        ValueInfo valueInfo;
        boolean isChanged = false;
        // The lock covers only the get-and-insert, so two threads updating the same new param end
        // up sharing one ValueInfo; the mode logic below runs outside the lock.
        synchronized (mValuesLock) {
            valueInfo = (ValueInfo) mValues.get(paramName);
            if (valueInfo == null) {
                // A sessionType of 1 makes the param sessionless, fixed once when its ValueInfo is
                // first created.
                final boolean isSessionless = paramsMapEntry.sessionType == 1;
                final Source source = updateFlow.getSource();
                final ValuePropagationMechanism valuePropagationMechanism =
                        updateFlow.getValuePropagationMechanism();
                valueInfo =
                        new ValueInfo(
                                value,
                                loggingId,
                                isSessionless,
                                source,
                                updateTimestampMS,
                                mobileConfigValueSource,
                                valuePropagationMechanism);

                mValues.put(paramName, valueInfo);
                isChanged = true;
            }
        }

        // isOverridenByConsole below is computed before the switch applies the new value, so it
        // reflects the pair callers held on entry.
        ValueLoggingIdPair returnedPair = valueInfo.mPairToReturn;

        boolean isOverridenByConsole =
                (returnedPair.mMobileConfigValueSource
                        == MobileConfigValueSource.MCS_CLIENT_OVERRIDE);

        boolean isValueOnTheFlyUpdated = false;

        MemoryStateValueUpdater.CacheUpdateMode cacheUpdateMode = updateFlow.getCacheUpdateMode();

        // Only FETCH leaves the mode null. Example: value already returned, fetched value differs,
        // callback answers UpdateNow gives InMemoryAndSerialization flagged on the fly; an equal
        // value, no callback or any other answer gives SerializationOnly.
        if (cacheUpdateMode == null) {
            if (!returnedPair.mReturned) {
                // if value is not returned - full update
                cacheUpdateMode = MemoryStateValueUpdater.CacheUpdateMode.InMemoryAndSerialization;
            } else {
                // The && chain short-circuits, so the callback is asked only when the value or
                // logging id differs and a callback is set.
                if (!isValueAndLoggingIdEqual(valueInfo, value, loggingId)
                        && (mMainDeviceConfigCallback != null)
                        && (mMainDeviceConfigCallback.onParamChanged(
                                        paramName,
                                        value,
                                        valueInfo.mPairToReturn.mValue)
                                == DeviceConfigCallback.ParamChangedResult.UpdateNow)) {
                    cacheUpdateMode = MemoryStateValueUpdater.CacheUpdateMode.InMemoryAndSerialization;
                    isValueOnTheFlyUpdated = true;
                } else {
                    // partial update
                    cacheUpdateMode = MemoryStateValueUpdater.CacheUpdateMode.SerializationOnly;
                }
            }
        }

        switch (cacheUpdateMode) {
            // isChanged is forced false, so a default never counts as a change or triggers
            // onParamChanged, even for an entry created just above.
            case ReturnedValueAndNoSerialization:
                // Default values carry no timestamp or server source and are not serialized
                valueInfo.update(
                        value,
                        loggingId,
                        -1L,
                        updateFlow.getSource(),
                        MobileConfigValueSource.UNKNOWN,
                        updateFlow.getValuePropagationMechanism());
                valueInfo.setAsReturned();
                isChanged = false;
                break;
            case ReturnedValueAndSerialization:
                // The |= keeps true from a newly created entry even when update() finds nothing
                // different.
                isChanged |=
                        valueInfo.update(
                                value,
                                loggingId,
                                updateTimestampMS,
                                updateFlow.getSource(),
                                mobileConfigValueSource,
                                updateFlow.getValuePropagationMechanism());
                valueInfo.setAsReturned();
                break;
            // Leaves the pair callers already received in place; getAppRestartNeeded turns a
            // difference here into a restart requirement.
            case SerializationOnly:
                isChanged |=
                        valueInfo.updateSerializationValues(
                                value,
                                loggingId,
                                updateTimestampMS,
                                updateFlow.getSource(),
                                mobileConfigValueSource,
                                updateFlow.getValuePropagationMechanism());
                break;
            case InMemoryAndSerialization:
                isChanged |=
                        valueInfo.update(
                                value,
                                loggingId,
                                updateTimestampMS,
                                updateFlow.getSource(),
                                mobileConfigValueSource,
                                updateFlow.getValuePropagationMechanism());
                // Records that the value was taken mid-session because the callback answered
                // UpdateNow.
                if (isValueOnTheFlyUpdated) {
                    valueInfo.mValueFromOnTheFlyUpdate = true;
                }
                break;
            default:
                // Reached only by a mode with no case above; it reports an error and no change.
                DeviceConfigTelemetryLogger.logInternalError(
                        mContext, "Incorrect CacheUpdateMode");
                isChanged = false;
        }
        // Logs only for a console override (old or new) under SerializationOnly with a value that
        // differs from the returned one.
        logValueUpdatedForMaui(
                valueInfo,
                value,
                isOverridenByConsole,
                mobileConfigValueSource,
                cacheUpdateMode,
                paramName);

        // Runs after the mode is applied, so the consumer receives the pair callers will now be
        // handed, along with the sessionless flag.
        if (triConsumer != null) {
            triConsumer.accept(
                    paramName,
                    valueInfo.mPairToReturn,
                    /* sessionless */ valueInfo.mSessionless);
        }

        // Determine whether an app restart is needed to get the new value
        final boolean appRestartRequired =
                getAppRestartNeeded(cacheUpdateMode, valueInfo, value, loggingId);

        // A fetch that changed the param tells the callbacks' one-argument hook which param it was.
        if (isChanged && updateFlow == UpdateFlow.FETCH && mMainDeviceConfigCallback != null) {
            mMainDeviceConfigCallback.onParamChanged(paramName);
        }
        return Pair.create(isChanged, appRestartRequired);
    }

    /**
     * True only for SerializationOnly when the returned pair still differs. Example: returned
     * true, fetched false, no callback gives SerializationOnly and unequal, so restart is
     * required.
     */
    private boolean getAppRestartNeeded(
            final MemoryStateValueUpdater.CacheUpdateMode cacheUpdateMode,
            final ValueInfo valueInfo,
            final Object value,
            final String loggingId) {
        return (cacheUpdateMode == MemoryStateValueUpdater.CacheUpdateMode.SerializationOnly)
                && !isValueAndLoggingIdEqual(valueInfo, value, loggingId);
    }

    /**
     * Uses equals on the stored value and TextUtils.equals on the logging ids, so two null ids
     * count as equal.
     */
    public static boolean isValueAndLoggingIdEqual(
            final ValueInfo valueInfo, final Object newValue, final String newLoggingId) {
        final ValueLoggingIdPair valueLoggingIdPair = valueInfo.mPairToReturn;
        final Object existingMobileConfigValue = valueLoggingIdPair.mValue;
        final String existingLoggingId = valueLoggingIdPair.mLoggingId;
        return existingMobileConfigValue.equals(newValue)
                && TextUtils.equals(existingLoggingId, newLoggingId);
    }

    /**
     * Writes nothing unless the debug environment flag is set.
     */
    private void logMessageForMaui(final String message, final Object... args) {
        if (mIsDebugEnvironment) {
            Logger.logFormatted(TAG, message, args);
        }
    }

    private void logValueUpdatedForMaui(
            final ValueInfo valueInfo,
            final Object newValue,
            final boolean isOverridenByConsole,
            final MobileConfigValueSource newSource,
            final MemoryStateValueUpdater.CacheUpdateMode cacheUpdateMode,
            final String paramName) {
        // Neither the value held on entry nor the new source is a console override, so there is
        // nothing to log.
        if (!isOverridenByConsole && newSource != MobileConfigValueSource.MCS_CLIENT_OVERRIDE) {
            return;
        }
        if (cacheUpdateMode != MemoryStateValueUpdater.CacheUpdateMode.SerializationOnly) {
            return;
        }
        if (valueInfo.mPairToReturn.mValue.equals(newValue)) {
            return;
        }
        logMessageForMaui(
                "##Maui##: %s: Updated value for %s. App restart is required to get new value.",
                mContext.getPackageName(), paramName);
    }

    /**
     * Identifies which flow triggers a memory state update, and with it the cache update mode, source
     * and value propagation mechanism used for the update.
     */
    public enum UpdateFlow {
        FETCH(
                /* cacheUpdateMode */ null,
                Source.SERVICE_FETCH,
                ValuePropagationMechanism.FETCH),
        /**
         * Fixed mode, so the fetched device value is handed out and marked returned at once.
         */
        GET_DEVICE(
                MemoryStateValueUpdater.CacheUpdateMode.ReturnedValueAndSerialization,
                Source.SERVICE_GET,
                ValuePropagationMechanism.GET_DEVICE),
        /**
         * Whatever timestamp and source the caller passes, update() stores -1 and UNKNOWN for
         * defaults.
         */
        DEFAULT(
                MemoryStateValueUpdater.CacheUpdateMode.ReturnedValueAndNoSerialization,
                Source.DEFAULT_VALUE,
                ValuePropagationMechanism.NONE);

        // A null mode lets update() choose: a full update if the value was never returned,
        // otherwise a serialization-only update unless the main callback asks for an
        // on-the-fly update.
        public final MemoryStateValueUpdater.CacheUpdateMode mCacheUpdateMode;
        public final Source mSource;
        public final ValuePropagationMechanism mValuePropagationMechanism;

        UpdateFlow(
                MemoryStateValueUpdater.CacheUpdateMode cacheUpdateMode,
                Source source,
                ValuePropagationMechanism valuePropagationMechanism) {
            this.mCacheUpdateMode = cacheUpdateMode;
            this.mSource = source;
            this.mValuePropagationMechanism = valuePropagationMechanism;
        }

        public MemoryStateValueUpdater.CacheUpdateMode getCacheUpdateMode() {
            return mCacheUpdateMode;
        }

        public Source getSource() {
            return mSource;
        }

        public ValuePropagationMechanism getValuePropagationMechanism() {
            return mValuePropagationMechanism;
        }
    }

    /**
     * How an update treats the value callers are handed and the copy kept for the next start.
     */
    public enum CacheUpdateMode {
        /** Replace the returned value and mark it returned; keep it out of the disk cache. */
        ReturnedValueAndNoSerialization,
        /** Replace the returned value, mark it returned, and cache it. */
        ReturnedValueAndSerialization,
        /** Only the copy for the next start changes. */
        SerializationOnly,
        /** Replace the value in memory and cache it, without marking it returned. */
        InMemoryAndSerialization
    }
}
