package com.lorletix.vrnotifications.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide counters: the ids of notifications posted without one, and the request codes of
 * action PendingIntents. incrementAndGet starts at 1, so 0 ("unset") is never handed out.
 */
public final class NotificationIDIncrementers {
  public static final AtomicInteger mNotificationIncrementer = new AtomicInteger();
  public static final AtomicInteger mNotificationActionIncrementer = new AtomicInteger();

  private NotificationIDIncrementers() {
  }
}
