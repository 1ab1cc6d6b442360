package com.lorletix.deviceconfigclient;

/**
 * One client read for a needle check test. Its result is compared with equals to the expected
 * value.
 */
public interface NeedleCheck$MDCGetCall {
    Object get(DeviceConfigClient mdcClient);
}
