package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ServiceReader;

import com.lorletix.deviceconfigclient.shared.logging.ValueType;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Describes one value type. It holds the ValueType used for process, device, on-the-fly and latest
 * values, the MobileConfig param type, a fixed default, and suppliers for per-config defaults and
 * service reads. Fields are set once in the constructor.
 */
public class TypeInfo {

    private final ValueType mProcessValueType;

    private final ValueType mDeviceValueType;

    private final ValueType mOnTheFlyValueType;

    private final ValueType mLatestValueType;

    private final int mMobileConfigParamType;

    private final Object mTypeDefault;

    private final Function mDefaultSupplier;

    private final BiFunction mServiceValueSupplier;

    public TypeInfo(
        final ValueType processValueType,
        final ValueType deviceValueType,
        final ValueType onTheFlyValueType,
        final ValueType latestValueType,
        final int mobileConfigParamType,
        final Object defaultValueObj,
        final Function defaultValueSupplier,
        final BiFunction serviceValueSupplier
    ) {
        this.mProcessValueType = processValueType;
        this.mDeviceValueType = deviceValueType;
        this.mOnTheFlyValueType = onTheFlyValueType;
        this.mLatestValueType = latestValueType;
        this.mMobileConfigParamType = mobileConfigParamType;
        this.mTypeDefault = defaultValueObj;
        this.mDefaultSupplier = defaultValueSupplier;
        this.mServiceValueSupplier = serviceValueSupplier;
    }

    /**
     * Returns the default value for given config, stored for this type.
     */
    public Object getDefault(String configName) {
        // Calls the supplier on every call, with the config name. getTypeDefault instead returns
        // one fixed object for the whole type.
        return this.mDefaultSupplier.apply(configName);
    }

    /**
     * Returns the {@link ValueType} for device values, stored for this type.
     */
    public ValueType getDeviceValueType() {
        return this.mDeviceValueType;
    }

    /**
     * Returns the {@link ValueType} for latest value, stored for this type.
     */
    public ValueType getLatestValueType() {
        return this.mLatestValueType;
    }

    /**
     * Returns the MobileConfig param type, stored for this type.
     */
    public int getMobileConfigParamType() {
        return this.mMobileConfigParamType;
    }

    /**
     * Returns the {@link ValueType} for on-the-fly value, stored for this type.
     */
    public ValueType getOnTheFlyValueType() {
        return this.mOnTheFlyValueType;
    }

    /**
     * Returns the {@link ValueType} for process values, stored for this type.
     */
    public ValueType getProcessValueType() {
        return this.mProcessValueType;
    }

    /**
     * Returns the read value from service for this type and config.
     */
    public Object getServiceValue(final String configName, final ServiceReader serviceReader) {
        // No caching: the supplier runs with the given reader on every call.
        return this.mServiceValueSupplier.apply(configName, serviceReader);
    }

    /**
     * Returns the default value Object, stored for this type.
     */
    public Object getTypeDefault() {
        return this.mTypeDefault;
    }

}
