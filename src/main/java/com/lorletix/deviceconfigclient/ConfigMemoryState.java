package com.lorletix.deviceconfigclient;

import app.broadcast.actions.BackgroundExecutor;
import common.ParamEntry;

import android.content.Context;
import android.util.Pair;

import com.lorletix.deviceconfigclient.shared.DebugOutputUtil;
import com.lorletix.deviceconfigclient.shared.StorageInternalRepresentation;
import com.lorletix.deviceconfigclient.shared.StorageParam;
import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's values in memory: per type, a map of "config:param" to ValueInfo with its lock,
 * the supplier that reads it and the updater that writes it. load() fills the maps from the disk
 * cache at start (as CACHED values); save() writes back every value that has a copy for the next
 * start, leaving out the defaults that were only handed out.
 */
public class ConfigMemoryState {
    public static final String TAG = "ConfigMemoryState";

    /** The values of one type, with their lock, supplier and updater. */
    public static final class TypedValues {
        public final Map<String, ValueInfo> mValues = new HashMap<>();
        public final Object mLock = new Object();
        public final MemoryStateValueSupplier mSupplier;
        public final MemoryStateValueUpdater mUpdater;

        TypedValues(Context context, ParamsMap paramsMap) {
            mSupplier = new MemoryStateValueSupplier(mValues, mLock);
            mUpdater = new MemoryStateValueUpdater(context, paramsMap.getEntries(), mValues, mLock);
        }

        <T> List<T> map(BiFunction<String, ValueInfo, T> mapper) {
            List<T> result = new ArrayList<>();
            synchronized (mLock) {
                for (Map.Entry<String, ValueInfo> entry : mValues.entrySet()) {
                    result.add(mapper.apply(entry.getKey(), entry.getValue()));
                }
            }
            return result;
        }
    }

    public final Context mContext;
    public final ParamsMap mParamsMap;
    public final TypedValues mBooleans;
    public final TypedValues mLongs;
    public final TypedValues mStrings;
    public final TypedValues mDoubles;

    public ConfigMemoryState(Context context, ParamsMap paramsMap) {
        mContext = context;
        mParamsMap = paramsMap;
        mBooleans = new TypedValues(context, paramsMap);
        mLongs = new TypedValues(context, paramsMap);
        mStrings = new TypedValues(context, paramsMap);
        mDoubles = new TypedValues(context, paramsMap);
    }

    /** The values of a params map type code (1 boolean, 2 long, 3 string, 4 double), or null. */
    public TypedValues getTypedValues(int type) {
        switch (type) {
            case 1:
                return mBooleans;
            case 2:
                return mLongs;
            case 3:
                return mStrings;
            case 4:
                return mDoubles;
            default:
                return null;
        }
    }

    List<TypedValues> all() {
        return Arrays.asList(mBooleans, mLongs, mStrings, mDoubles);
    }

    public MemoryStateValueSupplier getBooleanValueSupplier() {
        return mBooleans.mSupplier;
    }

    public MemoryStateValueSupplier getLongValueSupplier() {
        return mLongs.mSupplier;
    }

    public MemoryStateValueSupplier getStringValueSupplier() {
        return mStrings.mSupplier;
    }

    public MemoryStateValueSupplier getDoubleValueSupplier() {
        return mDoubles.mSupplier;
    }

    public MemoryStateValueUpdater getBooleanValueUpdater() {
        return mBooleans.mUpdater;
    }

    public MemoryStateValueUpdater getLongValueUpdater() {
        return mLongs.mUpdater;
    }

    public MemoryStateValueUpdater getStringValueUpdater() {
        return mStrings.mUpdater;
    }

    public MemoryStateValueUpdater getDoubleValueUpdater() {
        return mDoubles.mUpdater;
    }

    /** Maps each boolean value, under its lock. */
    public <T> List<T> getBooleanValues(BiFunction<String, ValueInfo, T> mapper) {
        return mBooleans.map(mapper);
    }

    public <T> List<T> getLongValues(BiFunction<String, ValueInfo, T> mapper) {
        return mLongs.map(mapper);
    }

    public <T> List<T> getStringValues(BiFunction<String, ValueInfo, T> mapper) {
        return mStrings.map(mapper);
    }

    public <T> List<T> getDoubleValues(BiFunction<String, ValueInfo, T> mapper) {
        return mDoubles.map(mapper);
    }

    /**
     * Fills memory from the disk cache. Cached params the params map no longer holds, or whose
     * text no longer parses as their type, are dropped and counted in telemetry. With no cache
     * file yet, the creation of a new cache is reported.
     */
    public void load() {
        StorageInternalRepresentation cache = ConfigStorageCacheV2.readRepresentationFromStorageCache(mContext);
        if (cache == null) {
            DeviceConfigTelemetryLogger.logCacheCreated(mContext);
            return;
        }
        int removed = 0;
        for (StorageParam param : cache.Params) {
            ParamEntry entry = mParamsMap.getEntry(param.mName);
            TypedValues typed = entry == null ? null : getTypedValues(entry.type);
            Object value;
            try {
                value = typed == null ? null : BackgroundExecutor.parseValue(entry.type, param.mValue);
            } catch (NumberFormatException e) {
                value = null;
            }
            if (value == null) {
                removed++;
                continue;
            }
            ValueInfo valueInfo = new ValueInfo(value, param.mLoggingId, entry.sessionType == 1, Source.CACHED,
                    param.mServerEvalTimestamp, param.mMobileConfigValueSource, param.mValuePropagationMechanism);
            synchronized (typed.mLock) {
                typed.mValues.put(param.mName, valueInfo);
            }
        }
        if (removed > 0) {
            DeviceConfigTelemetryLogger.logParamsRemovedFromCache(mContext, String.valueOf(removed));
        }
    }

    /** Writes every value kept for the next start to the disk cache, under the map's version. */
    public void save() {
        StorageInternalRepresentation cache = new StorageInternalRepresentation();
        cache.ParamsMapVersion = mParamsMap.getCurrentVersion();
        for (TypedValues typed : all()) {
            synchronized (typed.mLock) {
                for (Map.Entry<String, ValueInfo> entry : typed.mValues.entrySet()) {
                    ValueInfo valueInfo = entry.getValue();
                    // Defaults handed out carry no propagation mechanism and are not cached.
                    if (valueInfo.getValuePropagationMechanismForSerialization() == ValuePropagationMechanism.NONE) {
                        continue;
                    }
                    cache.Params.add(new StorageParam(entry.getKey(),
                            String.valueOf(valueInfo.getValueForSerialization()),
                            valueInfo.getLoggingIdForSerialization(),
                            valueInfo.getServerEvalTimestampForSerialization(),
                            valueInfo.getValueSourceForSerialization(),
                            valueInfo.getValuePropagationMechanismForSerialization()));
                }
            }
        }
        ConfigStorageCacheV2.writeRepresentationToStorageCache(mContext, cache, 1);
    }

    private ValueInfo find(String paramName) {
        for (TypedValues typed : all()) {
            ValueInfo valueInfo = typed.mSupplier.getValueInfo(paramName);
            if (valueInfo != null) {
                return valueInfo;
            }
        }
        return null;
    }

    /** Every value in memory, by param name. */
    public Map<String, Object> debugOnlyGetValues() {
        Map<String, Object> values = new TreeMap<>();
        for (TypedValues typed : all()) {
            for (Pair<String, Object> pair : typed.map((name, info) -> Pair.create(name, info.getValueOnly()))) {
                values.put(pair.first, pair.second);
            }
        }
        return values;
    }

    /** The values already handed to callers, by param name. */
    public Map<String, Object> debugOnlyGetAllQueriedParamValues() {
        Map<String, Object> values = new TreeMap<>();
        for (TypedValues typed : all()) {
            for (Pair<String, ValueInfo> pair : typed.map(Pair::create)) {
                if (pair.second.wasValueReturned()) {
                    values.put(pair.first, pair.second.getValueOnly());
                }
            }
        }
        return values;
    }

    /**
     * The values already handed to callers as {"parameters": [{name, value, valueSource,
     * source}, ...]}, sorted by name, one param per line.
     */
    public String debugOnlyGetAllQueriedParamsJsonString() {
        JSONArray parameters = new JSONArray();
        for (TypedValues typed : all()) {
            for (Pair<String, ValueInfo> pair : typed.map(Pair::create)) {
                if (pair.second.wasValueReturned()) {
                    pair.second.debugOnlyDumpToJson(parameters, pair.first);
                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("parameters", DebugOutputUtil.sortJsonArrayByParamName(parameters));
        } catch (JSONException e) {
            DeviceConfigTelemetryLogger.logInternalError(mContext, e);
        }
        return DebugOutputUtil.formatParametersJsonAsOneParamPerLine(json);
    }

    /** The value the next read returns and, as text, the one after a restart; null if unknown. */
    public Pair<Object, String> debugOnlyGetValueToReturnAndValueForSerializationString(String paramName) {
        ValueInfo valueInfo = find(paramName);
        return valueInfo == null ? null
                : Pair.create(valueInfo.getValueOnly(), String.valueOf(valueInfo.getValueForSerialization()));
    }

    /** Everything memory holds for the param, or null if unknown. */
    public String debugOnlyGetFullMemorySnapshot(String paramName) {
        ValueInfo valueInfo = find(paramName);
        return valueInfo == null ? null : valueInfo.debugOnlyFullMemorySnapshot();
    }
}
