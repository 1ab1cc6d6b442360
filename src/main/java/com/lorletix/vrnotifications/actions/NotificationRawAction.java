package com.lorletix.vrnotifications.actions;

/**
 * Carries its own handler and extra data. getExtraData() returns this class's copy, not the
 * superclass value.
 */
public final class NotificationRawAction extends NotificationAction {
  public NotificationActionHandler mActionHandler;
  public String mExtraData;

  public NotificationRawAction(
    final String title,
    final int iconResourceId,
    final NotificationActionHandler actionHandler,
    final String extraData
  ) {
    super(title, iconResourceId);
    this.mActionHandler = actionHandler;
    this.mExtraData = extraData;
  }

  /**
   * extraData goes to the superclass, while extraActionData is what getExtraData() returns.
   */
  public NotificationRawAction(
    final String title,
    final int iconResourceId,
    final String extraData,
    final NotificationActionHandler actionHandler,
    final String extraActionData
  ) {
    super(title, iconResourceId, extraData);
    this.mActionHandler = actionHandler;
    this.mExtraData = extraActionData;
  }

  public NotificationActionHandler getActionHandler() {
    return mActionHandler;
  }
  @Override
  public String getExtraData() {
    return mExtraData;
  }

  @Override
  public NotificationActionType getTypeByClass() {
    return NotificationActionType.RAW;
  }
}
