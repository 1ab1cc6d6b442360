package com.lorletix.vrnotifications.util;

/**
 * How long a notification's toast stays on screen. Notifications carry the constant's name under
 * "aui_notif_duration"; the reader turns it back with fromName. Every tier but DEFAULT is only
 * valid for the notification types ToastDisplayDurationWhitelist lists for it.
 */
public enum NotificationsDisplayDuration {
  DEFAULT(5),
  EXTENDED(10),
  LONG(20),
  CALLING(30),
  EXTENDED_CALLING(45),
  LONGER_EXTENDED_CALLING(60);

  /** Display time in seconds. */
  public final int length;

  NotificationsDisplayDuration(int length) {
    this.length = length;
  }

  /**
   * The constant with the given name; DEFAULT for a null, empty or unknown name. The allow-list
   * needs the notification's type, so a caller that passes checkAllowList checks the tier against
   * it (NotifAttributeChecker.isValidDuration) and falls back to DEFAULT itself.
   */
  public static NotificationsDisplayDuration fromName(String name, boolean checkAllowList) {
    for (NotificationsDisplayDuration duration : values()) {
      if (duration.name().equals(name)) {
        return duration;
      }
    }
    return DEFAULT;
  }
}
