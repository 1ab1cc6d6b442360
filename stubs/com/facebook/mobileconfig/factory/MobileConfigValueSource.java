/*
 * Stand-in for the config SDK's value-source enum: where a fetched value came from. The int code
 * is what the disk cache and the config service's provider store; an unknown code reads as
 * UNKNOWN.
 */
package com.facebook.mobileconfig.factory;

public enum MobileConfigValueSource {
    UNKNOWN(0),
    SERVER(1),
    MCS_CLIENT_OVERRIDE(2);

    private final int mSource;

    MobileConfigValueSource(int source) {
        mSource = source;
    }

    public int getSource() {
        return mSource;
    }

    public static MobileConfigValueSource fromInt(int source) {
        for (MobileConfigValueSource valueSource : values()) {
            if (valueSource.mSource == source) {
                return valueSource;
            }
        }
        return UNKNOWN;
    }
}
