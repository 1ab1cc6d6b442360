/*
 * An immutable record of one cached param whose fields are all set once in the constructor; being
 * Serializable, it can be stored on disk and read back through Java serialization.
 */
package com.lorletix.deviceconfigclient.shared;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;

import java.io.Serializable;

/** One param of the disk cache: its value as text and where that value came from. */
public class StorageParam implements Serializable {
    /**
     * Changing this id makes instances stored under the old id fail to deserialize.
     */
    public static final long serialVersionUID = 1L;

    public final String mName;
    /**
     * The value is held as text whatever its type, so a reader must parse it back.
     */
    public final String mValue;
    public final String mLoggingId;
    public final long mServerEvalTimestamp;
    public final MobileConfigValueSource mMobileConfigValueSource;
    public final ValuePropagationMechanism mValuePropagationMechanism;

    public StorageParam(String name, String value, String loggingId, long serverEvalTimestamp,
            MobileConfigValueSource mobileConfigValueSource,
            ValuePropagationMechanism valuePropagationMechanism) {
        mName = name;
        mValue = value;
        mLoggingId = loggingId;
        mServerEvalTimestamp = serverEvalTimestamp;
        mMobileConfigValueSource = mobileConfigValueSource;
        mValuePropagationMechanism = valuePropagationMechanism;
    }
}
