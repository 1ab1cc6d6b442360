/*
 * Builds notifications through CallerNotifBuilder, posts them through the Robolectric
 * NotificationManager, and checks what was posted. The checks cover top-level extras, the two
 * extender bundles, the actions and their PendingIntents, and what NotifAttributeChecker reads
 * back from the same StatusBarNotification. invite() returns a builder with almost every option
 * set, and two of the tests use it. posted() finds an active notification by its tag when the id
 * is not known in advance. sent() checks the kind and the immutability of an action's
 * PendingIntent, then returns the Intent that the PendingIntent wraps.
 */
package com.lorletix.vrnotifications.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import com.lorletix.vrnotifications.R;
import com.lorletix.vrnotifications.actions.NotificationActionData;
import com.lorletix.vrnotifications.actions.NotificationActionType;
import com.lorletix.vrnotifications.actions.NotificationDeeplinkAction;
import com.lorletix.vrnotifications.actions.NotificationDestinationAction;
import com.lorletix.vrnotifications.actions.NotificationDismissAction;
import com.lorletix.vrnotifications.actions.NotificationRawAction;
import com.lorletix.vrnotifications.notifattributes.NotifAttributeChecker;
import com.lorletix.vrnotifications.notifattributes.ToastDisplayPriority;
import com.lorletix.vrnotifications.properties.NotificationsProperties;
import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;
import com.lorletix.vrnotifications.util.NotificationsSoundLoop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrNotifBuilderTest {
  /**
   * Notification type used by the invite. Tests expect it back in the network bundle and in the
   * raw action's properties, and expect the checker to treat it as a calling notification with
   * CALLING priority.
   */
  private static final String RINGING = "oculus_party_ringing_invite";
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Shadowed by Robolectric, so posted notifications can be read back by tag and id or listed as
   * active ones.
   */
  private final NotificationManager nm = context.getSystemService(NotificationManager.class);

  /**
   * Tag "invite" and id 7 let the first test fetch the result directly. The deeplink_uri in the
   * extra data is what the checker later reports as the deeplink.
   */
  private CallerNotifBuilder invite() throws Exception {
    return new CallerNotifBuilder(context)
        .withTitle("Party").withMessage("Join us").withTag("invite").withId(7)
        .ofNotifType(RINGING).forCategory("social")
        .withToast().withSound().withFeed().withNoAutoGroup().withRankingScore(3)
        .withSoundLoop(NotificationsSoundLoop.CALLING).withCustomSoundResource(42)
        .attachExtraData(new JSONObject().put("deeplink_uri", "systemux://home"))
        .withRequestId(9L).withOculusButtonOverride(Uri.parse("systemux://tv"))
        .onBehalfOfApp(new Pair<>("com.example.app", 5L))
        .withDisplayDuration(NotificationsDisplayDuration.CALLING)
        .isFirstParty(ClientTrackingId.VR_RUNTIME_SERVICE)
        .withRemoteTracking(new AbstractVrNotifBuilder.NotificationTrackingData(123L, "nd1", "uu1"))
        .withAppNameOverride("Example").withActionDisplayType("ICONABLE")
        .withAppIcon(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        .withAppIconUri("content://icon").withMediaAttachmentUri("content://media")
        .withSystemIconColorOverride(0xff00ff00).addPerson("tel:1");
  }

  /**
   * Each action gets its enum name as title. The icon key string is expected back unchanged in the
   * action extras, and it is also resolved to a drawable resource for the action icon.
   */
  private static NotificationActionData.Builder action(NotificationActionType type, String icon) {
    return new NotificationActionData.Builder().setTitle(type.name()).setActionType(type)
        .setServerIconKey(icon);
  }

  /**
   * Linear scan that returns the first active notification whose tag matches. Calling equals on
   * the argument means a posted notification with a null tag simply does not match. Throwing
   * AssertionError makes a missing post fail the test with the tag in the message.
   */
  private StatusBarNotification posted(String tag) {
    for (StatusBarNotification sbn : nm.getActiveNotifications()) {
      if (tag.equals(sbn.getTag())) {
        return sbn;
      }
    }
    throw new AssertionError("not posted: " + tag);
  }

  @Test
  public void showPostsTheNotificationWithItsExtrasAndExtenderBundles() throws Exception {
    invite().show();

    // The tag and id here are the ones set in invite().
    Notification n = shadowOf(nm).getNotification("invite", 7);
    // The builder is expected to post on the default channel and to have created that channel with
    // high importance.
    assertEquals("vr_notifications_default", n.getChannelId());
    assertEquals(NotificationManager.IMPORTANCE_HIGH,
        nm.getNotificationChannel("vr_notifications_default").getImportance());
    Bundle extras = n.extras;
    assertEquals("Party", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Join us", extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    // No small icon was given, so the library default is used and has_small_icon stays false.
    assertEquals(R.drawable.vr_notifications_default_small_icon, n.getSmallIcon().getResId());
    assertNotNull(n.getLargeIcon());
    assertEquals(1, extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST).size());
    assertTrue(extras.getBoolean("vrshell_aui_persist"));
    assertFalse(extras.getBoolean("system_can_auto_group"));
    // With sound requested, the prevent_sound key is absent altogether. The plain notification
    // below, built with withNoSound(), has it set to true.
    assertFalse(extras.containsKey("prevent_sound"));
    assertFalse(extras.getBoolean("has_small_icon"));
    assertEquals(3, extras.getInt("ranking_score"));
    assertEquals(42, extras.getInt("custom_sound_resource_id"));
    assertEquals("CALLING", extras.getString("sound_loop"));
    assertEquals("CALLING", extras.getString("aui_notif_duration"));
    assertEquals("VR_RUNTIME_SERVICE", extras.getString("first_party_tracking_id"));
    // The tracking id 123L is stored as the string "123" in the top-level extras but as a long in
    // the network bundle.
    assertEquals("123", extras.getString("oculus_notification_fbid"));
    assertEquals("systemux://tv", extras.getString("oculus_button_override_uri"));

    // The VR extension bundle holds the toast, sound and feed flags along with request, icon and
    // color data. The network bundle read below holds type, category, tracking ids and JSON
    // strings.
    Bundle vr = extras.getBundle("vr_notifications.extensions");
    assertTrue(vr.getBoolean("has_sound") && vr.getBoolean("is_toast") && vr.getBoolean("is_feed"));
    assertEquals(42, vr.getInt("sound_resource_id"));
    assertEquals(9L, vr.getLong("request_id"));
    assertEquals("content://icon", vr.getString("app_icon_uri"));
    assertEquals(0xff00ff00, vr.getInt("system_icon_color_override"));
    Bundle net = extras.getBundle("vr_notifications.network_extensions");
    assertEquals(RINGING, net.getString("remote_notification_type"));
    assertEquals("social", net.getString("remote_notification_category"));
    assertEquals(123L, net.getLong("remote_notification_fbid"));
    assertEquals("nd1", net.getString("remote_notification_ndid"));
    // Extra data is stored as a JSON string, so it is parsed again to read one key.
    assertEquals("systemux://home",
        new JSONObject(net.getString("remote_extra_data")).getString("deeplink_uri"));
    // The on-behalf-of pair is serialized as JSON, and its package name sits under the "package"
    // key.
    assertEquals("com.example.app",
        new JSONObject(net.getString("remote_request_on_behalf")).getString("package"));

    // Without an id the notification takes a fresh one from the counter; without a caller icon
    // the library's default stands.
    new CallerNotifBuilder(context).withTitle("Plain").withTag("plain").withNoSound().show();
    // No id was set, so the notification is found by tag instead of by tag and id.
    StatusBarNotification plain = posted("plain");
    assertTrue(plain.getId() > 0);
    assertTrue(plain.getNotification().extras.getBoolean("prevent_sound"));
  }

  @Test
  public void eachActionFormAttachesAnImmutablePendingIntentToItsTarget() throws Exception {
    // Registers com.example at version 2.0 in the shadow package manager. That version is above
    // the 1.5 minimum the raw action names.
    PackageInfo target = new PackageInfo();
    target.packageName = "com.example";
    target.versionName = "2.0";
    shadowOf(context.getPackageManager()).installPackage(target);
    // Built as RAW, but its extra data carries override_action_type DESTINATION. The posted
    // action's type extra is expected to read DESTINATION.
    NotificationRawAction raw = (NotificationRawAction) action(NotificationActionType.RAW, "R.drawable.play")
        .setActionName("com.example.OPEN").setComponentName("com.example.Receiver")
        .setPackageName("com.example").setPackageMinimumVersion("1.5")
        .setExtraData("{\"override_action_type\":\"DESTINATION\"}").build().createAction(context);
    // Type and custom-data JSON that are passed to the raw and destination actions. The raw intent
    // carries them as a parcelable, and the destination intent carries them as separate string
    // extras.
    NotificationsProperties props = new NotificationsProperties(RINGING, "{\"k\":1}");

    // Uses four withAction overloads: raw with properties and notification id 11, destination with
    // properties, dismiss alone, and deeplink with a Uri. The posted actions keep this order.
    new CallerNotifBuilder(context).withTitle("Acts").withTag("acts")
        .withAction(raw, props, 11)
        .withAction((NotificationDestinationAction) action(NotificationActionType.DESTINATION,
            "R.drawable.travel_go").build().createAction(context), props)
        .withAction((NotificationDismissAction) action(NotificationActionType.DISMISS,
            "R.drawable.trash").build().createAction(context))
        .withAction((NotificationDeeplinkAction) action(NotificationActionType.DEEPLINK,
            "R.drawable.info").build().createAction(context), Uri.parse("systemux://settings/wifi"))
        .show();
    Notification.Action[] actions = posted("acts").getNotification().actions;
    assertEquals(4, actions.length);

    // Raw, destination and dismiss actions are expected to be broadcasts; only the deeplink is
    // expected to start an activity.
    Intent rawIntent = sent(actions[0], false);
    assertEquals("com.example.OPEN", rawIntent.getAction());
    assertEquals("com.example.Receiver", rawIntent.getComponent().getClassName());
    assertEquals(11, rawIntent.getIntExtra("notif_id", 0));
    assertEquals(RINGING,
        ((NotificationsProperties) rawIntent.getParcelableExtra("notif_properties")).mType);
    assertEquals("DESTINATION", actions[0].getExtras().getString("quest_notification_action_type"));
    assertEquals("R.drawable.play", actions[0].getExtras().getString("quest_notification_icon"));
    // The key "R.drawable.play" resolves to the play drawable in the actions package's R class.
    assertEquals(com.lorletix.vrnotifications.actions.R.drawable.play, actions[0].getIcon().getResId());

    Intent destination = sent(actions[1], false);
    // Destination actions go to a fixed shell receiver. The notification type and the custom JSON
    // are passed as extras.
    assertEquals("com.lorletix.vrshell.AUI_NOTIFICATION_CTA", destination.getAction());
    assertEquals("com.lorletix.vrshell.AUINotificationReceiver",
        destination.getComponent().getClassName());
    assertEquals(RINGING, destination.getStringExtra("oculus_notification_type"));
    assertEquals("{\"k\":1}", destination.getStringExtra("extra_custom_data"));

    assertEquals("com.lorletix.vrshell.NotificationDismissActionReceiver",
        sent(actions[2], false).getComponent().getClassName());

    Intent deeplink = sent(actions[3], true);
    assertEquals("com.lorletix.action.SETTINGS", deeplink.getAction());
    assertEquals("/wifi", deeplink.getStringExtra("uri"));
    assertEquals("DEEPLINK", actions[3].getExtras().getString("quest_notification_action_type"));
  }

  /**
   * Asserts that the PendingIntent is exactly one of activity or broadcast, matching the flag
   * passed in. It masks the flags to require FLAG_IMMUTABLE whatever other bits are set, then
   * returns the saved Intent for further checks.
   */
  private static Intent sent(Notification.Action action, boolean activity) {
    PendingIntent pi = action.actionIntent;
    assertEquals(activity, shadowOf(pi).isActivity());
    assertEquals(!activity, shadowOf(pi).isBroadcast());
    assertTrue((shadowOf(pi).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    return shadowOf(pi).getSavedIntent();
  }

  @Test
  public void checkerReadsBackWhatTheBuilderPosted() throws Exception {
    CallerNotifBuilder builder = invite();
    // Three dismiss actions are added on top of the invite, yet the checker is expected below to
    // report two actions.
    for (int i = 0; i < 3; i++) {
      builder.withAction((NotificationDismissAction) action(NotificationActionType.DISMISS,
          "R.drawable.trash").build().createAction(context));
    }
    builder.show();
    StatusBarNotification sbn = posted("invite");

    assertEquals(RINGING, NotifAttributeChecker.getNotificationType(sbn));
    assertEquals("123", NotifAttributeChecker.getNotificationFbid(sbn));
    assertEquals("nd1", NotifAttributeChecker.getNotificationNdid(sbn));
    assertEquals("systemux://home", NotifAttributeChecker.getDeeplinkUri(sbn));
    assertEquals("Example", NotifAttributeChecker.getAppAttribution(context, sbn));
    assertTrue(NotifAttributeChecker.isPersistedNotification(sbn));
    assertFalse(NotifAttributeChecker.isEligibleForAutoGrouping(sbn));
    assertTrue(NotifAttributeChecker.isToastNotification(sbn));
    assertTrue(NotifAttributeChecker.notificationWantsSound(sbn));
    // The CALLING sound loop reads back as -1. The quiet notification, which has no loop, reads 0.
    assertEquals(-1, NotifAttributeChecker.getNotificationSoundLoop(sbn));
    // The CALLING duration reads as 30000 ms. The quiet notification falls back to 5000 ms.
    assertEquals(30000L, NotifAttributeChecker.getNotificationDisplayDurationMs(sbn, false));
    assertEquals(2, NotifAttributeChecker.getActions(sbn).size());
    assertTrue(NotifAttributeChecker.notificationHasValidActions(sbn));
    assertTrue(NotifAttributeChecker.isCallingNotification(sbn));
    assertEquals(ToastDisplayPriority.CALLING, NotifAttributeChecker.getDisplayPriority(sbn));

    // A quiet notification: no sound, feed or toast, and no display type, so no actions read.
    new CallerNotifBuilder(context).withTitle("Quiet").withTag("quiet").withNoSound().withNoFeed()
        .withAction((NotificationDismissAction) action(NotificationActionType.DISMISS,
            "R.drawable.trash").build().createAction(context))
        .show();
    StatusBarNotification quiet = posted("quiet");
    assertFalse(NotifAttributeChecker.notificationWantsSound(quiet));
    assertFalse(NotifAttributeChecker.isPersistedNotification(quiet));
    assertFalse(NotifAttributeChecker.isToastNotification(quiet));
    assertTrue(NotifAttributeChecker.getActions(quiet).isEmpty());
    assertEquals(0, NotifAttributeChecker.getNotificationSoundLoop(quiet));
    assertEquals(5000L, NotifAttributeChecker.getNotificationDisplayDurationMs(quiet, false));
    assertEquals(ToastDisplayPriority.DEFAULT, NotifAttributeChecker.getDisplayPriority(quiet));
  }
}
