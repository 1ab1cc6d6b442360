package com.lorletix.deviceconfigclient.ota;

import android.content.Context;

/**
 * Supplies the params added by an OTA update: an added params map (v2 text) merged over the
 * shipped one, and the OTA version.
 */
public interface IDeviceConfigOtaHelper {
    /** True for the helper that adds nothing. */
    boolean isNoop();

    /** The added params map, or "" when there is none; never null. */
    String getAddedParamsMapContent(Context context);

    int getOtaVersion(Context context);
}
