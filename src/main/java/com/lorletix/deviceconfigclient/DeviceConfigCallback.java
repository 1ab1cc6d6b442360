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
  public ParamChangedResult onParamChanged(
      final String paramName, final Object newValue, final Object oldValue) {
    return ParamChangedResult.UpdateAtNextStart;
  }

  public void onSuccess() {}

  public DeviceConfigCallback(int ignored) {}

  /** What a client wants done with a changed value it was already handed. */
  public enum ParamChangedResult {
    /** Keep returning the old value; the new one is used after the next start. */
    UpdateAtNextStart,
    /** Return the new value from now on. */
    UpdateNow;

    /** UpdateNow wins: one callback asking for it is enough. */
    public static ParamChangedResult getHigherPriorityResult(ParamChangedResult a, ParamChangedResult b) {
      return a == UpdateNow || b == UpdateNow ? UpdateNow : UpdateAtNextStart;
    }
  }
}
