package com.lorletix.vrshell.notifications;

/**
 * Whether the user has seen a notification, stored by constant name under "seen_state" in the
 * notification's extras or custom data.
 */
public enum NotificationSeenState {
  UNSEEN,
  SEEN,
}
