package com.lorletix.deviceconfigclient.debug.cache;

/**
 * Debug cache that stores nothing: values are passed straight through and
 * the dump is always empty.
 */
public class NoopDebugCache implements DebugCache {
  public static final String TAG = "DeviceConfigNoopCache";
  public static boolean debugLog = false;

  public NoopDebugCache() {
  }

  public NoopDebugCache(int unused) {
  }

  private void debugLog(
      String msgType,
      Object value,
      String namespace,
      String functionName) {
  }

  /**
   * call to Enable/Disable debug logging
   */
  public static void enableDebugLogs(boolean enable) {
    debugLog = enable;
  }

  /**
   * Returns the value unchanged, so a caller can wrap any lookup in this call without altering its
   * result.
   */
  @Override public Object putAndReturn(
      String paramName,
      Object value,
      String source) {
    /* Does nothing */
    return value;
  }

  /**
   * Always empty, since nothing is ever stored.
   */
  @Override public String dumpToString() {
    /* Does nothing */
    return "";
  }
}
