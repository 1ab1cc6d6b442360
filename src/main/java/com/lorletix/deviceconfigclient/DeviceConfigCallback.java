package com.lorletix.deviceconfigclient;

/** Provides callback facilities for device config outcome */
public class DeviceConfigCallback {
  public DeviceConfigCallback() {}

  public void destroy() {}

  public void onFailure(final String message) {}

  public void onParamChanged(final String param) {}

  /**
   * Unless overridden, every change answers UpdateAtNextStart; the other hooks do nothing.
   */
  public DeviceConfigCallback$ParamChangedResult onParamChanged(
      final String paramName, final Object newValue, final Object oldValue) {
    return DeviceConfigCallback$ParamChangedResult.UpdateAtNextStart;
  }

  public void onSuccess() {}

  public DeviceConfigCallback(int ignored) {}
}
