package com.lorletix.deviceconfigclient.shared.logging;

/**
 * The kind of a value the client handed out: its type and the API it came through (getX for
 * process values, getDeviceX for device values, getServerX for latest values, and values replaced
 * on the fly). toString gives the API's name without "get", e.g. "DeviceBoolean".
 */
public enum ValueType {
    BOOLEAN("Boolean", false),
    LONG("Long", false),
    DOUBLE("Double", false),
    STRING("String", false),
    DEVICE_BOOLEAN("DeviceBoolean", true),
    DEVICE_LONG("DeviceLong", true),
    DEVICE_DOUBLE("DeviceDouble", true),
    DEVICE_STRING("DeviceString", true),
    ON_THE_FLY_BOOLEAN("OnTheFlyBoolean", false),
    ON_THE_FLY_LONG("OnTheFlyLong", false),
    ON_THE_FLY_DOUBLE("OnTheFlyDouble", false),
    ON_THE_FLY_STRING("OnTheFlyString", false),
    LATEST_BOOLEAN("ServerBoolean", false),
    LATEST_LONG("ServerLong", false),
    LATEST_DOUBLE("ServerDouble", false),
    LATEST_STRING("ServerString", false);

    public final String mApiName;
    public final boolean mDeviceValueType;

    ValueType(String apiName, boolean deviceValueType) {
        mApiName = apiName;
        mDeviceValueType = deviceValueType;
    }

    public boolean isDeviceValueType() {
        return mDeviceValueType;
    }

    @Override
    public String toString() {
        return mApiName;
    }
}
