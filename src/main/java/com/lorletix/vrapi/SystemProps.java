package com.lorletix.vrapi;

import com.lorletix.deviceconfigclient.shared.SystemProperties;

public final class SystemProps {
  private SystemProps() {}

  /** The system property as an int; def when it is unset, unreadable or not a decimal int. */
  public static int getInt(String key, int def) {
    try {
      return Integer.parseInt(SystemProperties.getString(key, String.valueOf(def)).trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }
}
