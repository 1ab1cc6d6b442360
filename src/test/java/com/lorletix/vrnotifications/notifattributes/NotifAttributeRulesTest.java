/*
 * Tests the static rules in NotifAttributeChecker and ToastDisplayPriority. They cover per-type
 * allow lists for display durations and sound loops, and how a stored duration name turns into
 * milliseconds with and without that check. They also cover how package, id, tag and type decide
 * the toast priority, messenger detection, and where the seen state is read from. Every case is a
 * StatusBarNotification built by sbn() from a bare Notification.
 */
package com.lorletix.vrnotifications.notifattributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;
import com.lorletix.vrnotifications.util.NotificationsSoundLoop;
import com.lorletix.vrshell.notifications.NotificationSeenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifAttributeRulesTest {
  /**
   * The package doubles as the op package, and uid, pid and post time are zero. The type extra is
   * written only when non-null, so passing null models a notification with no type.
   */
  private static StatusBarNotification sbn(String pkg, int id, String tag, String type) {
    Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").build();
    if (type != null) {
      n.extras.putString("oculus_notification_type", type);
    }
    return new StatusBarNotification(pkg, pkg, id, tag, 0, 0, n, Process.myUserHandle(), null, 0L);
  }

  /**
   * Duration names go through valueOf, so each name passed in must be an existing constant or an
   * IllegalArgumentException is thrown.
   */
  private static boolean valid(String duration, String type, boolean overlay) {
    return NotifAttributeChecker.isValidDuration(
        NotificationsDisplayDuration.valueOf(duration), type, overlay);
  }

  private static boolean loops(String loop, String type) {
    return NotifAttributeChecker.isValidSoundLoop(NotificationsSoundLoop.valueOf(loop), type);
  }

  private static ToastDisplayPriority priority(StatusBarNotification sbn) {
    return ToastDisplayPriority.fromSbn(sbn);
  }

  @Test
  public void durationAndSoundLoopFollowTheAllowLists() {
    // DEFAULT passes for any type. The other tiers pass only for types listed for them.
    assertTrue(valid("DEFAULT", "any", false));
    assertTrue(valid("EXTENDED", "oculus_follow_request", false));
    assertFalse(valid("EXTENDED", "oculus_timer", false));
    assertTrue(valid("LONG", "oculus_timer", false));
    // The overlay flag narrows the list: LONG is accepted for the timer type without it but
    // rejected with it, while the new-message type keeps LONG either way.
    assertFalse(valid("LONG", "oculus_timer", true));
    assertTrue(valid("LONG", "oculus_messaging_new_message", true));
    assertTrue(valid("CALLING", "oculus_messenger_call_incoming", false));
    assertFalse(valid("EXTENDED_CALLING", "oculus_messenger_call_incoming", false));
    assertTrue(valid("LONGER_EXTENDED_CALLING", "oculus_party_ringing_invite", false));
    // A null duration or a null sound loop is never valid.
    assertFalse(NotifAttributeChecker.isValidDuration(null, "oculus_timer", false));
    assertTrue(loops("CALLING", "oculus_party_invite_silent"));
    assertFalse(loops("CALLING", "oculus_timer"));
    assertTrue(loops("DEFAULT", "oculus_timer"));
    assertFalse(NotifAttributeChecker.isValidSoundLoop(null, "oculus_timer"));

    // Stored names turn back into tiers and unknown names give DEFAULT; under the allow-list check a
    // type keeps its tier only where it is listed for it.
    assertEquals(NotificationsDisplayDuration.DEFAULT, NotificationsDisplayDuration.fromName("", false));
    StatusBarNotification longer = sbn("p", 1, null, "t");
    longer.getNotification().extras.putString("aui_notif_duration", "LONGER_EXTENDED_CALLING");
    // Worked case: the unchecked read gives the stored 60000 ms. With the check, type "t" is not
    // listed for that tier, so it drops to the 5000 ms default. The timer below keeps its 20000 ms
    // LONG tier even when checked.
    assertEquals(60000L, NotifAttributeChecker.getNotificationDisplayDurationMs(longer, false));
    assertEquals(5000L, NotifAttributeChecker.getNotificationDisplayDurationMs(longer, true));
    StatusBarNotification timer = sbn("p", 1, null, "oculus_timer");
    timer.getNotification().extras.putString("aui_notif_duration", "LONG");
    assertEquals(20000L, NotifAttributeChecker.getNotificationDisplayDurationMs(timer, true));
  }

  @Test
  public void classificationsRankSafetyOverCriticalOverCalling() {
    String proxy = NotifAttributeChecker.NOTIFICATION_PROXY_PKG;
    // From the proxy package, id 4100 is classed SAFETY and id 4099 is classed CRITICAL. The
    // assistant package is CRITICAL whatever its id, while id 4100 from any other package stays
    // DEFAULT.
    assertEquals(ToastDisplayPriority.SAFETY, priority(sbn(proxy, 4100, null, null)));
    assertEquals(ToastDisplayPriority.CRITICAL, priority(sbn(proxy, 4099, null, null)));
    assertEquals(ToastDisplayPriority.CRITICAL, priority(sbn("com.lorletix.assistant", 1, null, null)));
    assertEquals(ToastDisplayPriority.DEFAULT, priority(sbn("com.other", 4100, null, null)));
    // Debug tags count only from first-party packages.
    assertEquals(ToastDisplayPriority.SAFETY,
        priority(sbn("com.lorletix.vrshell", 1, "debug_safety_notification", null)));
    assertEquals(ToastDisplayPriority.DEFAULT,
        priority(sbn("com.other", 1, "debug_safety_notification", null)));
    // A calling type gives CALLING priority even from a package that is not first party.
    assertEquals(ToastDisplayPriority.CALLING,
        priority(sbn("com.other", 1, null, "oculus_messenger_call_incoming")));
    assertTrue(NotifAttributeChecker.isAnyMessengerNotification(sbn("p", 1, null, "oculus_vr_messaging_new_message")));

    // Seen state is expected from the top-level extra. The custom-data JSON holds an unknown name,
    // which the JSON reader returns as null.
    StatusBarNotification seen = sbn("p", 1, null, null);
    seen.getNotification().extras.putString("seen_state", "SEEN");
    seen.getNotification().extras.putString("oculus_notification_custom_data", "{\"seen_state\":\"BAD\"}");
    assertEquals(NotificationSeenState.SEEN, NotifAttributeChecker.getSeenState(seen));
    assertNull(NotifAttributeChecker.getSeenStateFromCustomDataJson(seen));
  }
}
