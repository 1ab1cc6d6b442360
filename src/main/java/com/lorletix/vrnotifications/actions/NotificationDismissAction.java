/*
 * Dismiss action that hands title, icon resource id and optional icon string straight to
 * NotificationAction and always reports DISMISS from getTypeByClass.
 */
package com.lorletix.vrnotifications.actions;

public final class NotificationDismissAction extends NotificationAction {
  public NotificationDismissAction(final String title, final int iconResourceId) {
    super(title, iconResourceId);
  }

  public NotificationDismissAction(
    final String title,
    final int iconResourceId,
    final String icon
  ) {
    super(title, iconResourceId, icon);
  }

  @Override
  public NotificationActionType getTypeByClass() {
    return NotificationActionType.DISMISS;
  }
}
