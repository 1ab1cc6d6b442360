package com.lorletix.vrnotifications.notifattributes;

import android.service.notification.StatusBarNotification;

/**
 * How urgently a notification's toast is shown, lowest first, so a later constant outranks an
 * earlier one.
 */
public enum ToastDisplayPriority {
  DEFAULT,
  CALLING,
  CRITICAL,
  SAFETY;

  /**
   * The highest class the notification falls in: safety, then critical, then calling (the
   * NotifAttributeChecker rules), else DEFAULT.
   */
  public static ToastDisplayPriority fromSbn(StatusBarNotification sbn) {
    if (NotifAttributeChecker.isSafetyNotification(sbn)) {
      return SAFETY;
    }
    if (NotifAttributeChecker.isCriticalNotification(sbn)) {
      return CRITICAL;
    }
    if (NotifAttributeChecker.isCallingNotification(sbn)) {
      return CALLING;
    }
    return DEFAULT;
  }
}
