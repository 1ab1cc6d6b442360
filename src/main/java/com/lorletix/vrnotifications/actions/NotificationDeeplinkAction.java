/*
 * Deeplink action that hands title, icon resource id and optional icon string straight to
 * NotificationAction and always reports DEEPLINK from getTypeByClass.
 */
package com.lorletix.vrnotifications.actions;

public final class NotificationDeeplinkAction extends NotificationAction {
  public NotificationDeeplinkAction(final String title, final int iconResourceId) {
    super(title, iconResourceId);
  }

  public NotificationDeeplinkAction(
    final String title,
    final int iconResourceId,
    final String icon
  ) {
    super(title, iconResourceId, icon);
  }

  @Override
  public NotificationActionType getTypeByClass() {
    return NotificationActionType.DEEPLINK;
  }
}
