package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ObjectUtils;
import common.ParamEntry;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("PairToPair")
public class ParamsMap {
    public final String mCurrentVersion;
    public final Map<String, ParamEntry> mParamsMapEntries;
    public final Map<String, Object> mBaseParamsDefaults;
    public final Map<String, Object> mAddedParamsDefaultsObjects;

    /**
     * Raw params map bytes are kept until clearSubscribeParams drops them. The getters return null
     * after that.
     */
    public byte[] mBaseParamsMapV2;
    public byte[] mAddedParamsMapV2;
    public boolean mAddedParamsMapIsEmptyOrValid;

    /**
     * Fallbacks returned by the typed getters when a param has no default or its default has
     * another type.
     */
    public static final String DEFAULT_STRING = "";
    public static final Boolean DEFAULT_BOOLEAN = false;
    public static final Double DEFAULT_DOUBLE = 0.0;
    public static final Long DEFAULT_LONG = 0L;

    /**
     * Not final because clear() sets it to null. Readers copy it to a local first and treat null
     * as holding no configs.
     */
    public Map<String, Set<String>> mParamNamesByConfig;

    /**
     * Builds a params map from pre-built structures. The params map entries and the param names
     * by config are kept as unmodifiable views.
     */
    public ParamsMap(
            final String currentVersion,
            final Map<String, ParamEntry> paramsMapEntries,
            final Map<String, Set<String>> paramNamesByConfig,
            final Map<String, Object> baseParamsDefaultsObjects,
            final Map<String, Object> addedParamsDefaultsObjects,
            final byte[] baseParamsMapV2,
            final byte[] addedParamsMapV2,
            boolean addedParamsMapIsEmptyOrValid) {
        mCurrentVersion = currentVersion;
        // These are read-only views over the caller's maps, so later changes to those maps still
        // show through. The defaults maps below are stored without wrapping.
        mParamsMapEntries = Collections.unmodifiableMap(paramsMapEntries);
        mParamNamesByConfig = Collections.unmodifiableMap(paramNamesByConfig);
        mBaseParamsDefaults = baseParamsDefaultsObjects;
        mAddedParamsDefaultsObjects = addedParamsDefaultsObjects;
        mBaseParamsMapV2 = baseParamsMapV2;
        mAddedParamsMapV2 = addedParamsMapV2;
        mAddedParamsMapIsEmptyOrValid = addedParamsMapIsEmptyOrValid;
    }

    /**
     * Cleanup some memory by dropping the param names by config. Afterwards no config is
     * reported as present.
     */
    public void clear() {
        // After this, hasConfig is false, getConfigNames and getParamNamesFromConfig are empty,
        // and missingAnyConfigsIn is true. Entries and defaults remain, so getEntry and the
        // default getters still work.
        mParamNamesByConfig = null;
    }

    /**
     * Cleanup some memory by removing the references to the raw params map bytes.
      */
    public void clearSubscribeParams() {
        mBaseParamsMapV2 = null;
        mAddedParamsMapV2 = null;
    }

    /**
     * Return an unmodifiable view of params map entries.
     */
    public Map<String, ParamEntry> getEntries() {
        return mParamsMapEntries;
    }

    /**
     * Return an unmodifiable view of param names from the supplied config.
     *
     * Returns an empty set if the config does not exist in the params map.
     */
    public Set<String> getParamNamesFromConfig(String configName) {
        // Reads the field once so a clear() between the null check and the lookup cannot cause a
        // NullPointerException.
        Map<String, Set<String>> paramNamesByConfig = mParamNamesByConfig;
        if (paramNamesByConfig != null) {
            Set<String> result = paramNamesByConfig.get(configName);
            if (result != null) {
                return result;
            }
        }
        return Collections.unmodifiableSet(new HashSet<>());
    }

    /**
     * Return an unmodifiable view of all config names from all params.
     *
     * Returns an empty set if the config names have been cleared.
     */
    public Set<String> getConfigNames() {
        Map<String, Set<String>> paramNamesByConfig = mParamNamesByConfig;
        return paramNamesByConfig == null
                ? Collections.unmodifiableSet(new HashSet<>())
                : paramNamesByConfig.keySet();
    }

    public boolean hasConfig(String configName) {
        Map<String, Set<String>> paramNamesByConfig = mParamNamesByConfig;
        return paramNamesByConfig != null && paramNamesByConfig.containsKey(configName);
    }

    /**
     * Return an unmodifiable view of all param names.
     */
    public Set<String> getParamNames() {
        return mParamsMapEntries.keySet();
    }

    /**
     * Returns the entry information given paramName.
     *
     * Will return null if the entry does not exist in the params map.
     */
    public ParamEntry getEntry(String paramName) {
        return mParamsMapEntries.get(paramName);
    }

    /**
     * Returns if the given paramName exists in the params map.
     */
    public boolean hasParamName(String paramName) {
        return ObjectUtils.isNotNull(mParamsMapEntries.get(paramName));
    }

    /**
     * Codes match those used by ParamFetcher. An unknown code or a missing entry both give
     * UNKNOWN.
     */
    public DeviceConfigClient.ParamType getParamType(String paramName) {
        ParamEntry paramEntry = getEntry(paramName);
        if (paramEntry != null) {
            switch (paramEntry.type) {
                case 1:
                    return DeviceConfigClient.ParamType.BOOLEAN;
                case 2:
                    return DeviceConfigClient.ParamType.LONG;
                case 3:
                    return DeviceConfigClient.ParamType.STRING;
                case 4:
                    return DeviceConfigClient.ParamType.DOUBLE;
            }
        }
        return DeviceConfigClient.ParamType.UNKNOWN;
    }

    /**
     * Get the default value for the given param name.
     *
     * paramName can exist in either the base or added params map. If paramName has defaults in
     * both the base and added params map, then the default from the base params map is used, and
     * this logs an event indicating that there are two different default values. Returns null if
     * neither map has a default.
     */
    public Object getSchemaDefault(String paramName, Context context) {

        // A null stored value counts as no default. The base map wins, and the overlap is logged
        // on every call where both maps hold the param.
        Object baseDefault = mBaseParamsDefaults.get(paramName);
        Object addedDefault = mAddedParamsDefaultsObjects.get(paramName);
        if (baseDefault != null) {
            if (addedDefault != null) {
                DeviceConfigTelemetryLogger.logOverlappingDefaultParameters(
                        context, paramName, baseDefault, addedDefault);
            }
            return baseDefault;
        }
        return addedDefault;

    }

    /**
     * Same as getSchemaDefault, but assumes the value is a boolean and returns early if it is
     * not a boolean.
     */
    public Boolean getBooleanDefault(final String paramName, Context context) {
        Object value = getSchemaDefault(paramName, context);
        if (!(value instanceof Boolean)) {
            return DEFAULT_BOOLEAN;
        }
        return (Boolean)value;
    }

    /**
     * Same as getSchemaDefault, but assumes the value is a string and returns early if it is
     * not a string.
     */
    public String getStringDefault(final String paramName, Context context) {
        Object value = getSchemaDefault(paramName, context);
        if (!(value instanceof String)) {
            return DEFAULT_STRING;
        }
        return (String)value;
    }

    /**
     * Same as getSchemaDefault, but assumes the value is a long and returns early if it is
     * not a long.
     */
    public Long getLongDefault(final String paramName, Context context) {
        Object value = getSchemaDefault(paramName, context);
        // Exact type check: a default stored as Integer 5 fails instanceof Long and yields
        // DEFAULT_LONG, 0.
        if (!(value instanceof Long)) {
            return DEFAULT_LONG;
        }
        return (Long)value;
    }

    /**
     * Same as getSchemaDefault, but assumes the value is a double and returns early if it is
     * not a double.
     */
    public Double getDoubleDefault(final String paramName, Context context) {
        Object value = getSchemaDefault(paramName, context);
        if (!(value instanceof Double)) {
            return DEFAULT_DOUBLE;
        }
        return (Double)value;
    }

    /**
     * Returns whether the added params map was empty or valid, as given at construction.
     */
    public boolean isAddedParamsMapEmptyOrValid() {
        return mAddedParamsMapIsEmptyOrValid;
    }

    /**
     * Return true if there are no params in this params map.
     */
    public boolean isEmpty() {
        return mParamsMapEntries.isEmpty();
    }

    /**
     * Returns true if any of the given config names do not
     * exist in mParamNamesByConfig. If mParamNamesByConfig is null, this will return true.
     */
    public boolean missingAnyConfigsIn(String[] requestedConfigs) {
        // After clear(), every request counts as missing. With a map present, an empty array
        // returns false.
        Map<String, Set<String>> paramNamesByConfig = mParamNamesByConfig;
        if (paramNamesByConfig == null) {
            return true;
        }
        for (final String configName : requestedConfigs) {
            if (!paramNamesByConfig.containsKey(configName)) {
                return true;
            }
        }
        return false;
    }

    public byte[] getAddedParamsMapV2() {
        return mAddedParamsMapV2;
    }

    public byte[] getBaseParamsMapV2() {
        return mBaseParamsMapV2;
    }

    /**
     * Return the size of the param map, which corresponds to the number of params specified.
     */
    public int size() {
        return mParamsMapEntries.size();
    }

    /**
     * Return the version of the params map.
     */
    public String getCurrentVersion() { return mCurrentVersion; }

    /**
     * Return the added params defaults.
     */
    public Map<String, Object> getAddedParamsDefaultsForTesting() {
        return mAddedParamsDefaultsObjects;
    }
}
