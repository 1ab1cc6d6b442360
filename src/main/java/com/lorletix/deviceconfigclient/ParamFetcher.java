/*
 * Turns a set of config names into batched MobileConfig fetches and applies the returned values to
 * the in-memory config state. fetchConfigs checks the requested configs against the params map. It
 * then lets getParamsToFetch expand each config into queries built by getParamFetchQuery, and
 * hands each batch to fetchConfigParams with a pause between batches. fetchConfigParams routes
 * each returned value by type to the matching supplier and updater of the shared
 * ConfigMemoryState, logging a comparison with the live value first. Two flags, update performed
 * and restart required, are ORed across entries and then across batches, and only the first is
 * returned.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.BackgroundExecutor;
import app.broadcast.actions.Logger;
import common.FetchedValue;
import app.broadcast.actions.ObjectUtils;
import common.ParamEntry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.common.stringformat.StringFormatUtil;
import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.shared.StorageValidationUtil;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Fetches config param values and updates the in-memory state with them.
 */
public class ParamFetcher {
    /**
     * Log tag used by the debug-only messages of logMessageForMaui.
     */
    public static final String TAG = "ParamFetcher";

    public final Context mContext;
    public final DeviceConfigClient.UpdatedValueConsumers mUpdatedValueConsumers;
    /**
     * Shared memory state: fetchConfigParams reads live values from its suppliers and writes
     * fetched ones through its updaters.
     */
    public final ConfigMemoryState mMemoryState;
    /**
     * Supplies the config-to-param grouping, the param types and the defaults used to build fetch
     * queries.
     */
    public final ParamsMap mParamsMap;

    /**
     * Gates logMessageForMaui; it starts false in the constructor and changes only through
     * setIsDebugEnvironment.
     */
    public boolean mIsDebugEnvironment;

    public ParamFetcher(
            Context context,
            ConfigMemoryState memoryState,
            ParamsMap paramsMap,
            DeviceConfigClient.UpdatedValueConsumers updatedValueConsumers) {
        mIsDebugEnvironment = false;
        mContext = context;
        mMemoryState = memoryState;
        mParamsMap = paramsMap;
        mUpdatedValueConsumers = updatedValueConsumers;
    }

    /** Fetch config params from MobileConfig using the given backgroundExecutor. */
    @SuppressWarnings({"unchecked", "PairToPair"})
    private Pair<Boolean, Boolean> fetchConfigParams(
            final Set<String> paramNames,
            final BackgroundExecutor backgroundExecutor,
            final Map<String, String> sessionInfo) {
        // The array has exactly the set's size, so toArray fills this array in place rather than
        // allocating another.
        final String[] fetchQueries = new String[paramNames.size()];
        paramNames.toArray(fetchQueries);

        final Map<String, FetchedValue> mobileConfigResult =
                backgroundExecutor.getMultiple(fetchQueries, sessionInfo);
        // Collects requested queries that came back in some result, to find the ones that got
        // nothing. A result counts here whenever its configName is in the batch, even if its value
        // is then skipped as null or for its value source.
        final Set<String> paramNamesWithValues = new HashSet<>();

        boolean updatePerformed = false;
        boolean restartRequiredWasSet = false;
        Iterator resultIterator = ObjectUtils.entryIterator(mobileConfigResult);
        while (resultIterator.hasNext()) {
            final Map.Entry<String, FetchedValue> entry = ObjectUtils.nextEntry(resultIterator);
            final String paramQuery = entry.getKey();
            final FetchedValue fetchedValue = entry.getValue();
            final String paramName = fetchedValue.configName;
            if (paramNames.contains(paramName)) {
                paramNamesWithValues.add(paramName);
            }
            final Object value = fetchedValue.value;
            final String serializedValue = fetchedValue.loggingId;
            final boolean sessionless = fetchedValue.sessionless;
            final MobileConfigValueSource valueSource = fetchedValue.metadata.valueSource;
            final long lastUpdated = fetchedValue.metadata.lastUpdated;

            // A null value leaves the in-memory state untouched. It is logged against the param
            // name the result is keyed by, not the query in configName.
            if (value == null) {
                DeviceConfigTelemetryLogger.logMissingParamFromServiceFetch(
                        mContext, "ConfigParam fetched a null. Skipping.", paramQuery);
                continue;
            }

            // Values whose source the storage validation rejects are only logged and never reach
            // the memory state.
            if (!StorageValidationUtil.shouldUpdateDeviceConfigCache(valueSource)) {
                DeviceConfigTelemetryLogger.logFetchUnexpectedValueSourceFromMobileConfig(
                        mContext,
                        paramQuery,
                        value.toString(),
                        serializedValue,
                        sessionless,
                        valueSource);
                continue;
            }

            final ValueInfo liveValueInfo;
            final Pair<Boolean, Boolean> updateResult;
            // Type codes: 1 boolean, 2 long, 3 string. Each branch reads the live value from the
            // matching supplier and writes through the matching updater and consumer.
            switch (fetchedValue.type) {
                case 1:
                    liveValueInfo = mMemoryState.getBooleanValueSupplier().getValueInfo(paramQuery);
                    // The comparison is logged before the update so it reports the value that was
                    // live before this fetch.
                    logComparisonOfFetchWithInMemoryState(
                            paramQuery,
                            fetchedValue,
                            value,
                            serializedValue,
                            sessionless,
                            valueSource,
                            lastUpdated,
                            liveValueInfo);
                    // The returned pair's first element is merged into updatePerformed and its
                    // second into restartRequiredWasSet below.
                    updateResult =
                            mMemoryState.getBooleanValueUpdater().update(
                                    MemoryStateValueUpdater.UpdateFlow.FETCH,
                                    paramQuery,
                                    value,
                                    serializedValue,
                                    lastUpdated,
                                    valueSource,
                                    mUpdatedValueConsumers.getBooleanConsumer());
                    break;
                case 2:
                    liveValueInfo = mMemoryState.getLongValueSupplier().getValueInfo(paramQuery);
                    logComparisonOfFetchWithInMemoryState(
                            paramQuery,
                            fetchedValue,
                            value,
                            serializedValue,
                            sessionless,
                            valueSource,
                            lastUpdated,
                            liveValueInfo);
                    updateResult =
                            mMemoryState.getLongValueUpdater().update(
                                    MemoryStateValueUpdater.UpdateFlow.FETCH,
                                    paramQuery,
                                    value,
                                    serializedValue,
                                    lastUpdated,
                                    valueSource,
                                    mUpdatedValueConsumers.getLongConsumer());
                    break;
                case 3:
                    liveValueInfo = mMemoryState.getStringValueSupplier().getValueInfo(paramQuery);
                    logComparisonOfFetchWithInMemoryState(
                            paramQuery,
                            fetchedValue,
                            value,
                            serializedValue,
                            sessionless,
                            valueSource,
                            lastUpdated,
                            liveValueInfo);
                    updateResult =
                            mMemoryState.getStringValueUpdater().update(
                                    MemoryStateValueUpdater.UpdateFlow.FETCH,
                                    paramQuery,
                                    value,
                                    serializedValue,
                                    lastUpdated,
                                    valueSource,
                                    mUpdatedValueConsumers.getStringConsumer());
                    break;
                default:
                    // Double and any other type are handled as double.
                    liveValueInfo = mMemoryState.getDoubleValueSupplier().getValueInfo(paramQuery);
                    logComparisonOfFetchWithInMemoryState(
                            paramQuery,
                            fetchedValue,
                            value,
                            serializedValue,
                            sessionless,
                            valueSource,
                            lastUpdated,
                            liveValueInfo);
                    updateResult =
                            mMemoryState.getDoubleValueUpdater().update(
                                    MemoryStateValueUpdater.UpdateFlow.FETCH,
                                    paramQuery,
                                    value,
                                    serializedValue,
                                    lastUpdated,
                                    valueSource,
                                    mUpdatedValueConsumers.getDoubleConsumer());
                    break;
            }
            // OR-merging means one entry is enough to set a flag for the whole batch; e.g. results
            // (false,false), (true,false), (false,true) give (true,true).
            updatePerformed |= ObjectUtils.booleanValue(updateResult.first);
            restartRequiredWasSet |= ObjectUtils.booleanValue(updateResult.second);
        }

        // We had a discrepancy between the number of params we
        // tried to fetch and the number of values we got back.
        if (paramNames.size() != paramNamesWithValues.size()) {
            // When nothing matched, only the count is logged; e.g. a batch of 5 with no matches
            // logs "Could not fetch any of 5 config params".
            if (paramNamesWithValues.isEmpty()) {
                DeviceConfigTelemetryLogger.logMissingParamFromServiceFetch(
                        mContext,
                        StringFormatUtil.formatStrLocaleSafe(
                                "Could not fetch any of %d config params", paramNames.size()),
                        null);
            } else {
                // Find out which params did not return values from mobileConfig.
                Set<String> missingParamNames = new HashSet<>(paramNames);
                // Set difference of requested and matched queries; e.g. requested {a, b, c} with
                // matches {a} leaves {b, c}, logged as "b, c" in set order.
                missingParamNames.removeAll(paramNamesWithValues);

                DeviceConfigTelemetryLogger.logMissingParamFromServiceFetch(
                        mContext,
                        "Could not fetch the following config params",
                        TextUtils.join(", ", missingParamNames));
            }
        }

        return Pair.create(updatePerformed, restartRequiredWasSet);
    }

    /**
     * Returns a fetch query for the given param of the form "paramName:defaultValue". If the
     * default value is empty, then this just returns paramName.
     */
    private String getParamFetchQuery(
            final String paramName, final int mobileConfigType) {
        String defaultValue;
        // Types 1, 2 and 4 always yield non-empty text (e.g. "false", "0" or "0.0" when no default
        // exists). Only a string param with an empty or missing default, or an unknown type, falls
        // back to the bare name.
        switch (mobileConfigType) {
            case 1:
                defaultValue = Boolean.toString(mParamsMap.getBooleanDefault(paramName, mContext));
                break;
            case 2:
                defaultValue = Long.toString(mParamsMap.getLongDefault(paramName, mContext));
                break;
            case 3:
                defaultValue = mParamsMap.getStringDefault(paramName, mContext);
                break;
            case 4:
                defaultValue = Double.toString(mParamsMap.getDoubleDefault(paramName, mContext));

                break;
            default:
                // An unknown type is reported and then treated as having no default.
                DeviceConfigTelemetryLogger.logUnknownMCType(mContext, mobileConfigType);
                defaultValue = "";
                break;
        }

        if (defaultValue.isEmpty()) {
            return paramName;
        }
        return ObjectUtils.concat(
                ":", defaultValue, ObjectUtils.newStringBuilder(paramName));
    }

    /**
     * Returns queries for fetching all params from the given configs, grouped by config into
     * batches. A new batch is started when adding a config's params would make the current batch
     * exceed maxNumParamsPerBatch.
     */
    private ArrayList<Set<String>> getParamsToFetch(
            final Set<String> configNames, final long maxNumParamsPerBatch) {
        String paramName;
        final ArrayList<Set<String>> paramsToFetch = ObjectUtils.newArrayList();
        // Queries of the batch being filled; as a set, a query shared by two configs in the same
        // batch is sent once.
        Set<String> currentBatch = new HashSet<>();

        Iterator configsIterator = configNames.iterator();
        while (configsIterator.hasNext()) {
            String configName = ObjectUtils.nextString(configsIterator);
            final Set<String> configParams = mParamsMap.getParamNamesFromConfig(configName);

            // A config's params are never split across batches: if they don't fit beside the
            // current batch, that batch is closed first. E.g. with a limit of 10, a config with 6
            // params then one with 5 gives 6+5 = 11 > 10, so the batches hold 6 and 5. The count
            // includes names later skipped for lacking an entry, and a config larger than the
            // limit still lands whole in one batch.
            if (currentBatch.size() + configParams.size() > maxNumParamsPerBatch) {
                paramsToFetch.add(currentBatch);
                currentBatch = new HashSet<>();
            }

            Iterator configParamsIterator = configParams.iterator();
            while (configParamsIterator.hasNext()) {
                paramName = ObjectUtils.nextString(configParamsIterator);

                final ParamEntry paramEntry = mParamsMap.getEntry(paramName);
                // Names listed under a config but without a params map entry have no type, so no
                // query is built for them.
                if (paramEntry != null) {
                    final String fetchQuery = getParamFetchQuery(paramName, paramEntry.type);
                    currentBatch.add(fetchQuery);
                }
            }
        }

        // The last batch is kept only if it holds something, so configs with no known params add
        // no trailing batch.
        if (!currentBatch.isEmpty()) {
            paramsToFetch.add(currentBatch);
        }
        return paramsToFetch;
    }

    /**
     * Compares live in-memory values with those returned by MobileConfig, and logs events for:
     * 1. The mobileConfig value is different than what we have now in memory.
     * 2. The mobileConfig value was valid for returning to a consumer earlier (maybe due to
     * serialization), but not any more.
     * 3. The fetched sessionless flag does not match the in-memory one.
     */
    private void logComparisonOfFetchWithInMemoryState(
            String paramName,
            final FetchedValue fetchedValue,
            final Object mobileConfigValue,
            final String mobileConfigSerializedValue,
            final boolean mobileConfigSessionless,
            final MobileConfigValueSource mobileConfigValueSource,
            final long lastUpdated,
            final ValueInfo liveValueInfo) {
        // Without a live value there is no logging id to report, so null is passed on.
        final String loggingId = (liveValueInfo != null) ? liveValueInfo.mPairToReturn.mLoggingId : null;

        // This is to discover if we currently have a different value in memory.
        if (mobileConfigSerializedValue != null
                && DeviceConfigClientUtil.valueInfoIsDifferent(
                liveValueInfo, mobileConfigValue, mobileConfigSerializedValue)) {
            // Logged only when the fetch carried a serialized value and DeviceConfigClientUtil
            // reports the live value info as different from it.
            DeviceConfigTelemetryLogger.logFetchConfigParamFromMobileConfig(
                    mContext,
                    paramName,
                    DeviceConfigClientUtil.getStringValue(liveValueInfo),
                    mobileConfigValue.toString(),
                    loggingId,
                    mobileConfigSerializedValue,
                    mobileConfigSessionless,
                    mobileConfigValueSource,
                    lastUpdated);
        }

        // Log for when live value is now not serialized correctly.
        if (liveValueInfo != null) {
            // Checked only when a live value exists; it flags that what consumers were given no
            // longer matches the fetched value and serialization.
            if (DeviceConfigClientUtil.valueInfoIsDifferentFromReturnedAndSerializationValue(
                    liveValueInfo, mobileConfigValue, mobileConfigSerializedValue)) {
                ClientTelemetryHelper.logReturnedValueWentStale(
                        mContext, paramName, liveValueInfo, fetchedValue);
            }
            // A differing sessionless flag is reported as an internal param error against the
            // param name; the update still goes ahead afterwards.
            if (liveValueInfo.mSessionless != mobileConfigSessionless) {
                StringBuilder msg =
                        ObjectUtils.newStringBuilder()
                                .append("Fetched sessionless value of '")
                                .append(mobileConfigSessionless);
                DeviceConfigTelemetryLogger.logInternalParamError(
                        mContext,
                        ObjectUtils.appendToString("' does not match in-memory state.", msg),
                        paramName);
            }
        }
    }

    /**
     * Writes to the log only in a debug environment; otherwise the call does nothing.
     */
    private void logMessageForMaui(String fmt, Object... args) {
        if (mIsDebugEnvironment) {
            Logger.log(TAG, fmt, args);
        }
    }

    /**
     * Updates all given pre-defined configs from MobileConfig, in batches of about
     * maxNumParamsPerBatch.
     *
     * Configs missing from the params map asset are logged as an internal error.
     *
     * @param requestedConfigs the set of configs to fetch.
     * @param useAllConfigsFromParamsMap if set, adds all configs from the params map to
     *                                   requestedConfigs.
     * @param maxNumParamsPerBatch the maximum number of parameters to fetch per batch
     * @param delayBetweenBatchesMillis the interval to wait between various batches of fetches.
     * @return true if any fetched value updated the in-memory state.
     */
    @SuppressWarnings("PairToPair")
    public boolean fetchConfigs(
            final Set<String> requestedConfigs,
            final boolean useAllConfigsFromParamsMap,
            final long maxNumParamsPerBatch,
            final long delayBetweenBatchesMillis,
            final BackgroundExecutor backgroundExecutor,
            final Map<String, String> sessionInfo) {
        // Unknown configs are collected and logged in one internal error but are still passed on.
        // getParamNamesFromConfig returns an empty set for them, so they add no queries.
        final Set<String> missingConfigs = new HashSet<>();
        Iterator requestedIterator = requestedConfigs.iterator();
        while (requestedIterator.hasNext()) {
            String configName = ObjectUtils.nextString(requestedIterator);
            if (!mParamsMap.hasConfig(configName)) {
                missingConfigs.add(configName);
            }
        }
        if (!missingConfigs.isEmpty()) {
            DeviceConfigTelemetryLogger.logInternalError(mContext, ObjectUtils.concat(String.join(",", missingConfigs), "]", ObjectUtils.newStringBuilder("Configs not found in params_map asset [")));
        }

        // Add all configs in the params map to the set of configs to fetch.
        if (useAllConfigsFromParamsMap) {
            // requestedConfigs is changed in place, so with this flag the caller must pass a
            // modifiable set and will see the added names afterwards. This runs after the
            // missing-config check, so added names are never reported as missing.
            requestedConfigs.addAll(mParamsMap.getConfigNames());
        }
        final ArrayList<Set<String>> paramsToFetch = getParamsToFetch(requestedConfigs, maxNumParamsPerBatch);
        // No queries at all means no fetch and no pause, and false is returned.
        if (paramsToFetch.isEmpty()) {
            return false;
        }

        int i = 0;

        boolean updatePerformed = false;
        boolean restartRequiredWasSet = false;
        for (Set<String> batchOfParamsToFetch : paramsToFetch) {

            Pair<Boolean, Boolean> result =
                    fetchConfigParams(batchOfParamsToFetch, backgroundExecutor, sessionInfo);
            updatePerformed |= ObjectUtils.booleanValue(result.first);
            restartRequiredWasSet |= ObjectUtils.booleanValue(result.second);

            i++;
            // Sleeps only between batches, never after the last: 3 batches mean 2 waits of
            // delayBetweenBatchesMillis.
            if (i < paramsToFetch.size()) {
                try {
                    // An interrupt ends only the current wait. The thread's interrupted status is
                    // set again, and the remaining batches are still fetched.
                    Thread.sleep(delayBetweenBatchesMillis);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        // The restart flag gathered from all batches only chooses the wording of this debug
        // message; it is not returned.
        logMessageForMaui(
                "##Maui##: %s: Successfully fetched values. %s",
                mContext.getPackageName(),
                restartRequiredWasSet
                        ? "Restart app to get new values."
                        : "Values have been updated. No restart required.");
        return updatePerformed;
    }

    /**
     * Only logMessageForMaui reads this flag, so the change affects later debug messages only.
     */
    public void setIsDebugEnvironment(boolean isDebugEnvironment) {
        mIsDebugEnvironment = isDebugEnvironment;
    }
}
