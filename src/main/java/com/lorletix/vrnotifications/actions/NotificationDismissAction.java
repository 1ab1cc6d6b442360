package com.lorletix.vrnotifications.actions;

/**
 * Adds no fields to NotificationAction. Only its class marks the action as DISMISS.
 */
public final class NotificationDismissAction extends NotificationAction {
  public NotificationDismissAction(final String title, final int iconResourceId) {
    super(title, iconResourceId);
  }

  public NotificationDismissAction(
    final String title,
    final int iconResourceId,
    final String extraData
  ) {
    super(title, iconResourceId, extraData);
  }

  @Override
  public NotificationActionType getTypeByClass() {
    return NotificationActionType.DISMISS;
  }
}
