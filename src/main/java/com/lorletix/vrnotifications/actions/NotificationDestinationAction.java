/*
 * Destination action that hands title, icon resource id and optional icon string straight to
 * NotificationAction and always reports DESTINATION from getTypeByClass.
 */
package com.lorletix.vrnotifications.actions;

public final class NotificationDestinationAction extends NotificationAction {
  public NotificationDestinationAction(final String title, final int iconResourceId) {
    super(title, iconResourceId);
  }

  public NotificationDestinationAction(
    final String title,
    final int iconResourceId,
    final String icon
  ) {
    super(title, iconResourceId, icon);
  }

  @Override
  public NotificationActionType getTypeByClass() {
    return NotificationActionType.DESTINATION;
  }
}
