package com.lorletix.deviceconfigclient;

import app.broadcast.actions.ParamType;
import app.broadcast.actions.ValueWithSource;

/**
 * One param as the config service's provider lists it: its cached, server and overridden values
 * (null when it has none), its type code (1 boolean, 2 long, 3 string, 4 double) and universe.
 */
public class DebugOnlyValueInfo {
    public final ValueWithSource mValueWithSource;
    public final ParamType mUniverseType;
    public final Object mCachedValue;
    public final Object mMobileConfigValue;
    public final Object mOverriddenValue;
    public final String mName;
    public final String mLoggingId;
    public final int mType;
    public final boolean mSessionless;

    public DebugOnlyValueInfo(ValueWithSource valueWithSource, ParamType universeType, Object cachedValue,
            Object mobileConfigValue, Object overriddenValue, String name, String loggingId, int type,
            boolean sessionless) {
        mValueWithSource = valueWithSource;
        mUniverseType = universeType;
        mCachedValue = cachedValue;
        mMobileConfigValue = mobileConfigValue;
        mOverriddenValue = overriddenValue;
        mName = name;
        mLoggingId = loggingId;
        mType = type;
        mSessionless = sessionless;
    }
}
