/*
 * Builds the client in a fixed order and routes every read through the result: params map, then
 * memory state filled from disk, then per-type TypeInfo records, then the fetcher, exposure and
 * subscribe handlers that share mAsyncWorkManager and mExecutor. Reads ask the params map for the
 * type, then the matching bucket of mMemoryState. Updates from fetches and device reads go through
 * a bucket's updater into mUpdatedValueConsumers, which completes futures parked in
 * mPendingFutures. Fetches, the disk saves started here and the scheduled self-checks are all
 * queued on mExecutor rather than run on the caller's thread.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ServiceReader;
import common.FetchedValue;

import android.content.Context;
import android.util.Pair;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;
import com.lorletix.deviceconfigclient.debug.cache.DebugCache;
import com.lorletix.deviceconfigclient.debug.cache.NoopDebugCache;
import com.lorletix.deviceconfigclient.ota.IDeviceConfigOtaHelper;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;
import com.lorletix.deviceconfigclient.shared.logging.ValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The process's device-config client. At creation it loads the params map the app ships (with
 * the OTA helper's additions, without the blocklisted configs), restores the values cached on
 * disk, and schedules its self-checks. Params are named "config:param".
 * <ul>
 *   <li>getX returns the value in memory, else the param's default, and freezes it: a later value
 *   reaches this process only after a restart, unless a callback answers UpdateNow.</li>
 *   <li>getDeviceX reads the config service's current value once it is connected.</li>
 *   <li>getServerX returns a future that completes once memory holds a value its policy accepts,
 *   and gives the default on timeout.</li>
 * </ul>
 * A param the map does not hold, or one read as another type, gives the type's default and is
 * reported.
 */
public class DeviceConfigClient {
    public static final String TAG = "DeviceConfigClient";
    /** The package of the config service this client subscribes to. */
    public static final String SERVICE_PACKAGE = "com.lorletix.deviceconfigservice";
    /**
     * Passed to ParamFetcher.fetchConfigs on every fetch, together with the delay below, as its
     * batch limit and the pause between batches.
     */
    public static final long MAX_PARAMS_PER_FETCH_BATCH = 200;
    public static final long DELAY_BETWEEN_FETCH_BATCHES_MS = 100;

    /** A param's type in the params map. */
    public enum ParamType {
        BOOLEAN,
        LONG,
        STRING,
        DOUBLE,
        /**
         * The params map answers UNKNOWN for a name it does not hold; checkParamType reports those
         * reads as unknown params rather than as type mismatches.
         */
        UNKNOWN
    }

    /** What told the client that a config changed. */
    public enum ChangeNotificationSource {
        CONTENT_OBSERVER,
        AIDL
    }

    /** Takes each value an update leaves to be returned, with the param's sessionless flag. */
    public interface TriConsumer {
        void accept(String paramName, ValueLoggingIdPair pair, boolean sessionless);
    }

    /** The consumer each type's updates go to: it completes the getServerX futures waiting. */
    public static class UpdatedValueConsumers {
        /**
         * All four getters hand back this one consumer, because completePendingFutures looks
         * futures up by param name alone, not by type.
         */
        public final TriConsumer mConsumer;

        public UpdatedValueConsumers(TriConsumer consumer) {
            mConsumer = consumer;
        }

        public TriConsumer getBooleanConsumer() {
            return mConsumer;
        }

        public TriConsumer getLongConsumer() {
            return mConsumer;
        }

        public TriConsumer getStringConsumer() {
            return mConsumer;
        }

        public TriConsumer getDoubleConsumer() {
            return mConsumer;
        }
    }

    /** Runs the client's background work, one job at a time, on the client's own thread. */
    public class AsyncWorkManager {
        /**
         * The components given mAsyncWorkManager queue their jobs on the same mExecutor that runs
         * fetches and saves.
         */
        public void schedule(AsyncWorker worker, long delayMillis) {
            mExecutor.schedule(worker, delayMillis, TimeUnit.MILLISECONDS);
        }

        public ParamsFetcher getParamsFetcher() {
            return mParamsFetcher;
        }
    }

    /**
     * Fetches configs from the config service on the background thread; when a value changed,
     * the disk cache is rewritten.
     */
    public class ParamsFetcher {
        public void fetchAllConfigsAsync() {
            // An empty set together with allConfigs=true asks fetchConfigs for every config.
            mExecutor.execute(() -> fetch(new HashSet<>(), true));
        }

        public void fetchConfigsAsync(Set<String> configNames, ChangeNotificationSource source) {
            // Copied so that later changes to the caller's set do not alter what the queued fetch
            // sees.
            Set<String> configs = new HashSet<>(configNames);
            mExecutor.execute(() -> fetch(configs, false));
        }

        private void fetch(Set<String> configs, boolean allConfigs) {
            if (mParamFetcher.fetchConfigs(configs, allConfigs, MAX_PARAMS_PER_FETCH_BATCH,
                    DELAY_BETWEEN_FETCH_BATCHES_MS, mMobileConfigClient, mSessionInfo)) {
                // Saves only when fetchConfigs returns true. Because this runs on mExecutor, like
                // the save queued by getDeviceValue, the cache writes started here run one after
                // another with fetches rather than on caller threads.
                mMemoryState.save();
            }
        }
    }

    public final Context mContext;
    public final boolean mIsDebugEnvironment;
    public final MrMobileConfigClient mMobileConfigClient;
    public final ParamsMap mParamsMap;
    public final ConfigMemoryState mMemoryState;
    public final MDCTypes mTypes;
    public final APIPicker mAPIPicker;
    public final ScheduledExecutorService mExecutor;
    public final AsyncWorkManager mAsyncWorkManager = new AsyncWorkManager();
    public final ParamsFetcher mParamsFetcher = new ParamsFetcher();
    /**
     * The method reference only binds this. It is called later, when updates arrive, by which
     * point mPendingFutures has been initialised.
     */
    public final UpdatedValueConsumers mUpdatedValueConsumers = new UpdatedValueConsumers(this::completePendingFutures);
    public final ParamFetcher mParamFetcher;
    public final ExposureHandler mExposureHandler;
    /**
     * Holds package_name and process_name and is sent with every service read and fetch.
     */
    public final Map<String, String> mSessionInfo = new HashMap<>();
    public final SubscribeHandler mSubscribeHandler;
    public final DeviceConfigClientDebugHelper mDebugHelper;
    /** getServerX futures not yet completed, by param name. Guarded by itself. */
    public final Map<String, List<MDCFuture>> mPendingFutures = new HashMap<>();
    /**
     * Volatile so that a cache set by setDebugCache on one thread is seen by reads on others.
     * Until one is set, the no-op cache is used.
     */
    public volatile DebugCache mDebugCache = new NoopDebugCache();

    public DeviceConfigClient(Context context, IDeviceConfigOtaHelper otaHelper, Set<String> configBlocklist) {
        // Start of the creation latency reported by logClientInstanceCreated at the end.
        long startMs = DeviceConfigClientUtil.getTimeInMillis();
        Context appContext = context.getApplicationContext();
        // Prefers the application context, falling back to the given one when
        // getApplicationContext returns null.
        mContext = appContext != null ? appContext : context;
        String processName = DeviceConfigClientUtil.getProcessName();
        DeviceConfigTelemetryLogger.setProcessName(processName);
        mIsDebugEnvironment = !StaticUtilWrapper.isUserBuild();
        mSessionInfo.put("package_name", mContext.getPackageName());
        mSessionInfo.put("process_name", processName);

        mMobileConfigClient = new MrMobileConfigClient(SERVICE_PACKAGE, mContext);
        // The map must exist before load(), which drops cached params the map no longer holds or
        // whose text no longer parses as their type.
        mParamsMap = ParamsMapLoader.loadParamsMap(mContext, mMobileConfigClient, otaHelper, configBlocklist);
        mMemoryState = new ConfigMemoryState(mContext, mParamsMap);
        // Loaded before any reader or updater is wired, so the first reads already see the cached
        // values.
        mMemoryState.load();
        // Each record carries the type's four telemetry value types, its params map type code (1
        // boolean, 4 double, 2 long, 3 string, matching ConfigMemoryState.getTypedValues), its
        // type default and a per-name default lookup.
        mTypes = new MDCTypes(
                newTypeInfo(ValueType.BOOLEAN, ValueType.DEVICE_BOOLEAN, ValueType.ON_THE_FLY_BOOLEAN,
                        ValueType.LATEST_BOOLEAN, 1, ParamsMap.DEFAULT_BOOLEAN,
                        name -> mParamsMap.getBooleanDefault(name, mContext)),
                newTypeInfo(ValueType.DOUBLE, ValueType.DEVICE_DOUBLE, ValueType.ON_THE_FLY_DOUBLE,
                        ValueType.LATEST_DOUBLE, 4, ParamsMap.DEFAULT_DOUBLE,
                        name -> mParamsMap.getDoubleDefault(name, mContext)),
                newTypeInfo(ValueType.LONG, ValueType.DEVICE_LONG, ValueType.ON_THE_FLY_LONG,
                        ValueType.LATEST_LONG, 2, ParamsMap.DEFAULT_LONG,
                        name -> mParamsMap.getLongDefault(name, mContext)),
                newTypeInfo(ValueType.STRING, ValueType.DEVICE_STRING, ValueType.ON_THE_FLY_STRING,
                        ValueType.LATEST_STRING, 3, ParamsMap.DEFAULT_STRING,
                        name -> mParamsMap.getStringDefault(name, mContext)));
        mAPIPicker = StaticUtilWrapper.createAPIPicker(mContext, SERVICE_PACKAGE, () -> Boolean.FALSE);
        mExecutor = StaticUtilWrapper.createThreadExecutor(TAG, new DeviceConfigClientUtil.ThreadExecutorFactory(TAG));
        mParamFetcher = new ParamFetcher(mContext, mMemoryState, mParamsMap, mUpdatedValueConsumers);
        mParamFetcher.setIsDebugEnvironment(mIsDebugEnvironment);
        mExposureHandler = new ExposureHandler(mContext, mMobileConfigClient, mAsyncWorkManager, mParamsMap,
                mAPIPicker.canLogMultipleExposures());
        mSubscribeHandler = new SubscribeHandler(mContext, mMobileConfigClient, mParamsMap, mSessionInfo,
                configBlocklist, mAsyncWorkManager, mAPIPicker, otaHelper, !otaHelper.isNoop(),
                mAPIPicker.serviceSupportsAIDLChangeCallback(), new CompletableFuture(), new CompletableFuture());
        // Needs mSubscribeHandler built first, because every bucket's updater is given the
        // subscribe handler's main callback.
        for (ConfigMemoryState.TypedValues typed : mMemoryState.all()) {
            MemoryStateValueUpdater updater = typed.mUpdater;
            updater.setMainDeviceConfigCallback(mSubscribeHandler.getMainCallback());
            updater.setIsDebugEnvironment(mIsDebugEnvironment);
        }
        mDebugHelper = new DeviceConfigClientDebugHelper(mContext, mMemoryState);

        // Scheduled last, once every field is set, since NeedleCheck and ChangeSafetyTestLogging
        // receive this.
        MemoryObserver.scheduleMeasurement(mContext, mAsyncWorkManager, mMemoryState);
        NeedleCheck.schedule(mContext, mAsyncWorkManager, this);
        ChangeSafetyTestLogging.schedule(mContext, mAsyncWorkManager, this);
        DeviceConfigTelemetryLogger.logClientInstanceCreated(mContext,
                DeviceConfigClientUtil.getTimeInMillis() - startMs, "disk_cache_v2", "fetch", "service_connected");
    }

    private TypeInfo newTypeInfo(ValueType processType, ValueType deviceType, ValueType onTheFlyType,
            ValueType latestType, int mobileConfigType, Object typeDefault, Function<String, Object> defaults) {
        // The reader lambda casts its untyped arguments. getDeviceValue passes mMobileConfigClient
        // as the reader, so that object must be a ServiceReader or the cast fails inside
        // getDeviceValue's try.
        return new TypeInfo(processType, deviceType, onTheFlyType, latestType, mobileConfigType, typeDefault,
                defaults, (name, reader) -> readServiceValue((String) name, (ServiceReader) reader));
    }

    /** The service's current value of one param, or null when it gave none. */
    private FetchedValue readServiceValue(String paramName, ServiceReader reader) {
        // Asks for a single name along with the session info. A null map or a missing key yields
        // null, which getDeviceValue treats as no value.
        Map<String, FetchedValue> values = reader.getMultiple(new String[] {paramName}, mSessionInfo);
        return values == null ? null : values.get(paramName);
    }

    /** Subscribes to the config service; true only for the call that started the subscribe. */
    public boolean subscribe() {
        // Subscribes without a callback.
        return mSubscribeHandler.subscribe(null);
    }

    /** Subscribes and registers the callback for the outcome and for changed values. */
    public boolean subscribe(DeviceConfigCallback callback) {
        return mSubscribeHandler.subscribe(callback);
    }

    /** Drops the subscription and its callbacks, unbinds the service and stops the background work. */
    public void shutdown() {
        // Resets the subscription before unbinding the service, then stops both executors. The
        // subscribe executor may still be null, so it is checked first.
        mSubscribeHandler.reset();
        mMobileConfigClient.unbind();
        StaticUtilWrapper.shutdownExecutor(mExecutor, mExecutor::shutdownNow);
        ScheduledExecutorService subscribeExecutor = mSubscribeHandler.mSubscribeExecutor;
        if (subscribeExecutor != null) {
            StaticUtilWrapper.shutdownExecutor(subscribeExecutor, subscribeExecutor::shutdownNow);
        }
        DeviceConfigTelemetryLogger.logClientInstanceShutDown(mContext);
    }

    public void setDebugCache(DebugCache debugCache) {
        mDebugCache = debugCache;
    }

    public String getDebugCacheDumpString() {
        return mDebugCache.dumpToString();
    }

    public DeviceConfigClientDebugHelper getDebugHelper() {
        return mDebugHelper;
    }

    /** True on every build but a user build. */
    public boolean isDebugEnvironment() {
        return mIsDebugEnvironment;
    }

    public boolean getBoolean(String paramName) {
        return (Boolean) getValue(paramName, ParamType.BOOLEAN, mTypes.mBooleanInfo, mMemoryState.mBooleans);
    }

    public long getLong(String paramName) {
        return (Long) getValue(paramName, ParamType.LONG, mTypes.mLongInfo, mMemoryState.mLongs);
    }

    public double getDouble(String paramName) {
        return (Double) getValue(paramName, ParamType.DOUBLE, mTypes.mDoubleInfo, mMemoryState.mDoubles);
    }

    public String getString(String paramName) {
        return (String) getValue(paramName, ParamType.STRING, mTypes.mStringInfo, mMemoryState.mStrings);
    }

    public boolean getDeviceBoolean(String paramName) {
        return (Boolean) getDeviceValue(paramName, ParamType.BOOLEAN, mTypes.mBooleanInfo, mMemoryState.mBooleans);
    }

    public long getDeviceLong(String paramName) {
        return (Long) getDeviceValue(paramName, ParamType.LONG, mTypes.mLongInfo, mMemoryState.mLongs);
    }

    public double getDeviceDouble(String paramName) {
        return (Double) getDeviceValue(paramName, ParamType.DOUBLE, mTypes.mDoubleInfo, mMemoryState.mDoubles);
    }

    public String getDeviceString(String paramName) {
        return (String) getDeviceValue(paramName, ParamType.STRING, mTypes.mStringInfo, mMemoryState.mStrings);
    }

    public MDCFuture getServerBoolean(String paramName, MDCGetPolicy policy) {
        return getServerValue(paramName, ParamType.BOOLEAN, mTypes.mBooleanInfo, mMemoryState.mBooleans, policy);
    }

    public MDCFuture getServerLong(String paramName, MDCGetPolicy policy) {
        return getServerValue(paramName, ParamType.LONG, mTypes.mLongInfo, mMemoryState.mLongs, policy);
    }

    public MDCFuture getServerDouble(String paramName, MDCGetPolicy policy) {
        return getServerValue(paramName, ParamType.DOUBLE, mTypes.mDoubleInfo, mMemoryState.mDoubles, policy);
    }

    public MDCFuture getServerString(String paramName, MDCGetPolicy policy) {
        return getServerValue(paramName, ParamType.STRING, mTypes.mStringInfo, mMemoryState.mStrings, policy);
    }

    /** Whether the params map holds the param with this type; reports it when not. */
    private boolean checkParamType(String paramName, ParamType expected) {
        // Example: reading a LONG param through getBoolean logs "Param of type LONG read as
        // BOOLEAN" and returns false, so the caller gets the type default rather than the param's
        // own default.
        ParamType actual = mParamsMap.getParamType(paramName);
        if (actual == expected) {
            return true;
        }
        if (actual == ParamType.UNKNOWN) {
            DeviceConfigTelemetryLogger.logUnknownParam(mContext, paramName, "Param is not in the params map");
        } else {
            DeviceConfigTelemetryLogger.logIncorrectTypeParam(mContext,
                    "Param of type " + actual + " read as " + expected, paramName);
        }
        return false;
    }

    private Object getValue(String paramName, ParamType paramType, TypeInfo typeInfo,
            ConfigMemoryState.TypedValues typed) {
        // Both clocks feed the latencies logged only on a param's first return.
        long startMs = DeviceConfigClientUtil.getTimeInMillis();
        long startUs = DeviceConfigClientUtil.getTimeInMicros();
        try {
            if (!checkParamType(paramName, paramType)) {
                return typeInfo.getTypeDefault();
            }
            ValueInfo valueInfo = typed.mSupplier.getValueInfo(paramName);
            // The default flow marks the value returned, so a first read is known before it.
            boolean firstReturn = valueInfo == null || !valueInfo.wasValueReturned();
            // A first read with nothing in memory stores the param's default through the DEFAULT
            // flow: no logging id, -1 timestamp, UNKNOWN source, no consumer. Later reads return
            // that same stored value, and save() leaves it out because its propagation mechanism
            // is NONE.
            if (valueInfo == null) {
                typed.mUpdater.update(MemoryStateValueUpdater.UpdateFlow.DEFAULT, paramName,
                        typeInfo.getDefault(paramName), null, -1L, MobileConfigValueSource.UNKNOWN, null);
                // Re-read because the updater writes into the same map the supplier reads.
                valueInfo = typed.mSupplier.getValueInfo(paramName);
            }
            // Marking the value as returned is what freezes it for this process.
            Object value = valueInfo.getValueAndSetReturned();
            // A value that came from an on-the-fly update is reported under the on-the-fly type,
            // anything else under the process type.
            ValueType valueType = valueInfo.isValueFromOnTheFlyUpdate()
                    ? typeInfo.getOnTheFlyValueType() : typeInfo.getProcessValueType();
            // An exposure goes to the service on every read, while the new-value event below goes
            // out only on the first.
            mExposureHandler.sendExposureToService(paramName, valueInfo.getLoggingId(), value, valueType);
            if (firstReturn) {
                DeviceConfigTelemetryLogger.logGetNewValue(mContext, valueType, paramName, String.valueOf(value),
                        valueInfo.getSource(), String.valueOf(valueInfo.getValueSource()),
                        valueInfo.getServerEvalTimestamp(), DeviceConfigClientUtil.getTimeInMillis() - startMs,
                        DeviceConfigClientUtil.getTimeInMicros() - startUs, valueInfo.getLoggingId(),
                        valueInfo.isSessionless(), valueInfo.getValuePropagationMechanism());
            }
            // The value passes through the debug cache with its source before it is returned.
            return mDebugCache.putAndReturn(paramName, value, valueInfo.getSource());
        } catch (Exception e) {
            // Any failure on this path is reported and gives the type default, not the param's
            // default.
            DeviceConfigTelemetryLogger.logGetValueFailure(mContext, typeInfo.getProcessValueType(), paramName, e);
            return typeInfo.getTypeDefault();
        }
    }

    /**
     * Reads the service's current value, keeps it as the returned value and caches it. Before the
     * service is connected, or when it has no value, the value in memory is returned as getX does.
     */
    private Object getDeviceValue(String paramName, ParamType paramType, TypeInfo typeInfo,
            ConfigMemoryState.TypedValues typed) {
        if (!checkParamType(paramName, paramType)) {
            return typeInfo.getTypeDefault();
        }
        // Before the service has connected there is nothing to read, so this behaves like getX,
        // including freezing the value it returns.
        if (!mSubscribeHandler.hasSuccessfullyConnected()) {
            DeviceConfigTelemetryLogger.logServiceNotConnectedError(mContext,
                    "Device read before the config service connected; the value in memory is returned", paramName);
            return getValue(paramName, paramType, typeInfo, typed);
        }
        try {
            FetchedValue fetched = (FetchedValue) typeInfo.getServiceValue(paramName, mMobileConfigClient);
            if (fetched == null || fetched.value == null) {
                DeviceConfigTelemetryLogger.logMissingParamFromServiceFetch(mContext,
                        "Device read got no value; the value in memory is returned", paramName);
                return getValue(paramName, paramType, typeInfo, typed);
            }
            // Uses the GET_DEVICE flow and passes the consumer, so getServerX futures waiting on
            // this param can complete with the device value.
            Pair<Boolean, Boolean> result = typed.mUpdater.update(MemoryStateValueUpdater.UpdateFlow.GET_DEVICE,
                    paramName, fetched.value, fetched.loggingId, fetched.metadata.lastUpdated,
                    fetched.metadata.valueSource, mUpdatedValueConsumers.mConsumer);
            if (result.first) {
                // When the update reports a change (result.first), the disk cache is rewritten on
                // mExecutor rather than on the caller's thread.
                mExecutor.execute(mMemoryState::save);
            }
            // Returns the service's value and records it under SERVICE_GET, whatever the update
            // reported.
            return mDebugCache.putAndReturn(paramName, fetched.value, Source.SERVICE_GET.name());
        } catch (Exception e) {
            DeviceConfigTelemetryLogger.logGetValueFailure(mContext, typeInfo.getDeviceValueType(), paramName, e);
            // A failure here is logged under the device value type before falling back to
            // getValue, which may log again on its own path.
            return getValue(paramName, paramType, typeInfo, typed);
        }
    }

    private MDCFuture getServerValue(String paramName, ParamType paramType, TypeInfo typeInfo,
            ConfigMemoryState.TypedValues typed, MDCGetPolicy policy) {
        // The future is built before the type check, so a wrong-type or unknown param still
        // returns a future, completed exceptionally with IllegalArgumentException.
        MDCFuture future = new MDCFuture(typeInfo, typeInfo.getLatestValueType(), paramName, new CompletableFuture<>(),
                policy, mExposureHandler, mDebugCache, mContext, DeviceConfigClientUtil.getTimeInMillis(),
                DeviceConfigClientUtil.getTimeInMicros());
        if (!checkParamType(paramName, paramType)) {
            future.completeExceptionally(new IllegalArgumentException(paramName + " is not a " + paramType + " param"));
            return future;
        }
        // Checking memory and registering the future happen under the same lock that
        // completePendingFutures takes. An update landing between the check and the registration
        // therefore cannot be missed.
        synchronized (mPendingFutures) {
            ValueInfo valueInfo = typed.mSupplier.getValueInfo(paramName);
            // The future is queued when memory holds nothing yet or holds a value that tryComplete
            // rejects under the future's policy.
            if (valueInfo == null || !future.tryComplete(valueInfo)) {
                mPendingFutures.computeIfAbsent(paramName, name -> new ArrayList<>()).add(future);
            }
        }
        return future;
    }

    /** Offers an updated value to the param's waiting futures; those done are dropped. */
    private void completePendingFutures(String paramName, ValueLoggingIdPair pair, boolean sessionless) {
        synchronized (mPendingFutures) {
            List<MDCFuture> futures = mPendingFutures.get(paramName);
            if (futures == null) {
                return;
            }
            // Drops futures that are already done, for example after a timeout, as well as those
            // this value completes now. Futures that reject the value stay queued.
            futures.removeIf(future -> future.isDone() || future.tryComplete(pair, sessionless));
            if (futures.isEmpty()) {
                // Removing the empty list keeps the map from holding names that have no waiting
                // futures.
                mPendingFutures.remove(paramName);
            }
        }
    }
}
