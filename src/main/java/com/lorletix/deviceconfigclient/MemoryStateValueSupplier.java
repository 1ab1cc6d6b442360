package com.lorletix.deviceconfigclient;

import java.util.Map;

/** The class gets in-memory values to the callers of MCC library. */
public class MemoryStateValueSupplier {

    /**
     * Every read and write of mValues is done while holding mValuesLock.
     */
    public final Map mValues;

    public final Object mValuesLock;

    public MemoryStateValueSupplier(final Map values, final Object valuesLock) {
        mValues = values;
        mValuesLock = valuesLock;
    }

    /**
     * Returns null when no value has been stored for the name.
     */
    public ValueInfo getValueInfo(final String name) {
        synchronized (mValuesLock) {
            return (ValueInfo) mValues.get(name);
        }
    }

    /**
     * Returns the stored value for the param without marking it as returned, or the given default
     * when no value is stored.
     */
    public Object getValueWithoutFreezing(final String paramName, final Object defaultValue) {
        final ValueInfo valueInfo = getValueInfo(paramName);
        if (valueInfo != null) {
            // Reads mPairToReturn directly and never calls setAsReturned, so the pair is not
            // marked as handed to a caller.
            return valueInfo.mPairToReturn.mValue;
        }

        return defaultValue;
    }
}
