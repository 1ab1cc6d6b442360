package com.lorletix.deviceconfigclient.shared;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

/**
 * Simple wrapper giving reflective access to android.os.SystemProperties,
 * which is a hidden API in Android.
 */
public final class SystemProperties {

  public static final String TAG = "SystemProperties";
  /**
   * Stays null when the class cannot be loaded, so getString then always returns the default.
   */
  public static Class SYSTEM_PROPS_CLASS = null;

  static {
    try {
      SYSTEM_PROPS_CLASS = Class.forName("android.os.SystemProperties");

    } catch (ClassNotFoundException ex) {
      // If we get here, this code will not work properly, so lets warn
      Logger.logWarning(TAG, "Could not access SystemProperties", ex);
    }
  }

  /**
   * This utility routine gets the value from SystemProperties, if anything
   * goes wrong along the way, it returns the default value.
   */
  public static String getString(String key, String def) {
    if (null != SYSTEM_PROPS_CLASS) {
      try {
        Class[] paramTypes = new Class[2];
        paramTypes[0] = String.class;
        // The target method is static, so invoke receives null as its target.
        String returnedValue =
          (String) ObjectUtils
            .findMethod(SYSTEM_PROPS_CLASS, String.class, "get", paramTypes, 1)
            .invoke(
              null,
              ObjectUtils.arrayOf(key, def, 2));

        // A null result maps to def, so the caller sees null only when def itself is null.
        return (null != returnedValue) ? returnedValue : def;
      } catch (Exception ignored) {
        // any failure falls back to the default value
      }
    }

    return def;
  }
}
