/*
 * Raw notification action that, besides the title and icon passed to NotificationAction, carries
 * its own NotificationActionHandler and an extra-data string. getTypeByClass reports RAW.
 */
package com.lorletix.vrnotifications.actions;

public final class NotificationRawAction extends NotificationAction {
  /**
   * Public and mutable; neither constructor checks the handler or extra data for null.
   */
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
   * icon goes to the superclass, while extraData is what getExtraData() returns.
   */
  public NotificationRawAction(
    final String title,
    final int iconResourceId,
    final String icon,
    final NotificationActionHandler actionHandler,
    final String extraData
  ) {
    super(title, iconResourceId, icon);
    this.mActionHandler = actionHandler;
    this.mExtraData = extraData;
  }

  public NotificationActionHandler getActionHandler() {
    return mActionHandler;
  }
  /**
   * Returns the string given at construction, or whatever was assigned to mExtraData afterwards.
   */
  @Override
  public String getExtraData() {
    return mExtraData;
  }

  @Override
  public NotificationActionType getTypeByClass() {
    return NotificationActionType.RAW;
  }
}
