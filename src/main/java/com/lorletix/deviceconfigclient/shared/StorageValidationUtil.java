package com.lorletix.deviceconfigclient.shared;

import com.facebook.mobileconfig.factory.MobileConfigValueSource;

/** Which fetched values the client may keep and cache. */
public final class StorageValidationUtil {
    private StorageValidationUtil() {
    }

    /** Only values the server evaluated, or overrides set in the config service, are kept. */
    public static boolean shouldUpdateDeviceConfigCache(MobileConfigValueSource valueSource) {
        return valueSource == MobileConfigValueSource.SERVER
                || valueSource == MobileConfigValueSource.MCS_CLIENT_OVERRIDE;
    }
}
