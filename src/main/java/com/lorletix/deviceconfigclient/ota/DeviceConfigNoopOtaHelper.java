/*
 * A single shared helper that adds nothing: it reports itself as a no-op, gives an empty params
 * map and reports OTA version 0.
 */
package com.lorletix.deviceconfigclient.ota;

import android.content.Context;

/** The OTA helper that adds no params. */
public final class DeviceConfigNoopOtaHelper implements IDeviceConfigOtaHelper {
    public static final DeviceConfigNoopOtaHelper INSTANCE = new DeviceConfigNoopOtaHelper();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private DeviceConfigNoopOtaHelper() {
    }

    @Override
    public boolean isNoop() {
        return true;
    }

    @Override
    public String getAddedParamsMapContent(Context context) {
        return "";
    }

    @Override
    public int getOtaVersion(Context context) {
        return 0;
    }
}
