/*
 * Kinds of notification action; the action subclasses report one via getTypeByClass.
 */
package com.lorletix.vrnotifications.actions;

public enum NotificationActionType {
  DEEPLINK,
  DESTINATION,
  DISMISS,
  RAW;
}
