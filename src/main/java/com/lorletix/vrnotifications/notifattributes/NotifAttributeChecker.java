/*
 * Static helpers that read presentation and routing attributes from Android notifications: extras
 * bundle keys, a JSON string kept under the custom data key, the VR and remote extender objects,
 * and the posting package, id and tag of a StatusBarNotification. Many queries come in two
 * overloads, where the StatusBarNotification one unwraps the Notification and delegates. The type,
 * duration and seen-state helpers build on one another: getNotificationType feeds the type checks
 * and the duration allow-list check, and getCustomDataJson feeds expiry and seen-state lookups.
 * All shared state is the constant key strings, ids and lookup sets; nothing is cached, so each
 * call re-reads the notification.
 */
package com.lorletix.vrnotifications.notifattributes;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.lorletix.vrnotifications.extender.VRNotificationExtender;
import com.lorletix.vrnotifications.extenderinternal.OculusRemoteNotificationExtender;
import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;
import com.lorletix.vrnotifications.util.NotificationsSoundLoop;
import com.lorletix.vrshell.notifications.NotificationSeenState;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so methods can be called in any order from any
 * caller.
 */
public class NotifAttributeChecker {
  /**
   * Extras keys read as plain strings; when the xtype key holds a non-empty value,
   * getNotificationType returns it in place of the type key.
   */
  public static final String NOTIF_FBID_FIELD = "oculus_notification_fbid";
  public static final String NOTIF_NDID_FIELD = "oculus_notification_ndid";
  public static final String EXTRA_NOTIF_XTYPE_FIELD = "oculus_notification_xnotiftype";

  // Used by the client to override the URI of the notification deeplink
  public static final String KEY_OCULUS_BUTTON_OVERRIDE_URI =
      "oculus_button_override_uri";

  // Used to persist notifications in the notification feed
  public static final String EXTRA_PERSISTED_KEY = "vrshell_aui_persist";
  /**
   * Boolean in extras; true makes notificationWantsSound return false even when the VR extender
   * asks for sound.
   */
  public static final String EXTRA_PREVENT_SOUND = "prevent_sound";
  /**
   * Key inside the custom data JSON, not the extras bundle; isNotificationExpired reads it as
   * seconds, with 0 treated as no expiry.
   */
  public static final String EXTRA_NOTIF_EXPIRY_TIMESTAMP = "expiry_timestamp";
  /**
   * Key inside the custom data JSON; a non-empty value replaces the posting package in
   * getAppPackageName.
   */
  public static final String EXTRA_APP_PACKAGE_NAME = "app_package_name";
  /**
   * Key inside the custom data JSON; getDeeplinkUri returns "" when it is absent.
   */
  public static final String EXTRA_DEEPLINK_URI = "deeplink_uri";
  /**
   * Boolean in extras read with a default of true, so notifications without it stay eligible for
   * auto grouping.
   */
  public static final String EXTRA_CAN_AUTO_GROUP = "system_can_auto_group";
  /**
   * Boolean in extras read with a default of false by hasSmallIcon.
   */
  public static final String EXTRA_SYSTEM_SMALL_ICON = "has_small_icon";
  public static final String EXTRA_TEXT = "android.text";
  public static final String EXTRA_TITLE = "android.title";

  // Used to override the app name attribution on a notification.
  public static final String CUSTOM_APP_ATTRIBUTION_NAME_EXTRA =
      "custom_app_attribution_name";

  /**
   * Tag for every Log.e call in this class.
   */
  public static final String TAG = NotifAttributeChecker.class.getSimpleName();

  /**
   * Extras key whose value is a JSON object serialized as a string; each reader parses it again on
   * every call.
   */
  public static final String EXTRA_NOTIFICATION_CUSTOM_DATA =
      "oculus_notification_custom_data";
  public static final String EXTRA_NOTIFICATION_TYPE =
      "oculus_notification_type";
  /**
   * Used both as an extras key by getSeenState and as a key inside the custom data JSON by
   * getSeenStateFromCustomDataJson.
   */
  public static final String EXTRA_NOTIFICATION_SEEN_STATE = "seen_state";
  /**
   * Extras key holding a duration category name that is passed to
   * NotificationsDisplayDuration.fromName.
   */
  public static final String KEY_AUI_NOTIF_DURATION = "aui_notif_duration";
  public static final String NOTIFICATION_PROXY_PKG =
      "com.lorletix.notification_proxy";
  public static final String BROWSER_PKG = "com.lorletix.browser";
  public static final String ASSISTANT_PKG = "com.lorletix.assistant";
  public static final String MESSENGER_NOTIFICATION_TYPE =
      "oculus_vr_messaging_new_message";
  public static final String COMMUNICATOR_NOTIFICATION_TYPE =
      "oculus_messaging_new_message";
  public static final String COMMUNICATOR_NOTIFICATION_SILENT_TYPE =
      "oculus_messaging_new_message_silent";
  public static final String COMMUNICATOR_NOTIFICATION_DEPRECATED_TYPE =
      "oculus_communicator_new_message";
  public static final String INCOMING_CALL_NOTIFICATION_TYPE =
      "oculus_messenger_call_incoming";
  public static final String PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE =
      "oculus_party_update_SetDestination";
  public static final String
      PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE_CALLING_PRIORITY =
          "oculus_party_update_SetDestination_calling_priority";
  public static final String PARTY_RINGING_INVITE_NOTIFICATION_TYPE =
      "oculus_party_ringing_invite";
  public static final String
      PARTY_UPDATE_COWATCH_INVITE_NOTIFICATION_TYPE_CALLING_PRIORITY =
          "oculus_party_update_CowatchInvite_calling_priority";
  public static final String PARENTAL_CONTROLS_SETTINGS_CHANGED_TYPE =
      "oculus_parental_controls_setting_changed";
  /**
   * Notification ids compared with StatusBarNotification.getId(); the lookups below only honour
   * them when the posting package is NOTIFICATION_PROXY_PKG.
   */
  public static final int BATTERY_LOW = 4099;
  public static final int BATTERY_CRITICAL = 4100;
  public static final int XRSP_HAND_TRACKING = 4105;
  public static final int VRUI_GAZE_INSTRUCTION = 4112;
  public static final int WIFI_DISCONNECTED = 4096;

  public static final int SAFE_VOLUME_WARNING = 4097;
  public static final int CONTROLLER_BATTERY = 4104;
  public static final int CONTROLLER_DISCONNECTED = 4098;
  public static final int CONTROLLER_FIRMWARE_UPDATE = 4103;
  public static final int CONTROLLER_POWER = 4113;
  public static final int UNMUTE_MIC = 65;

  public static final String AVATAR_CAMERA_OVERLAY_TOAST_NOTIFICATION =
      "avatar_camera_overlay_toast";
  public static final String VOICE_COMMAND_DEPRECATION_NOTIFICATION =
      "voice_command_deprecation_notification";
  public static final String GUIDING_TOAST_NOTIFICATION =
      "guiding_toast_notification";

  /**
   * Packages for which hasProgressUpdates applies its per-package rules; membership alone does not
   * make a notification a progress one.
   */
  public static final HashSet PROGRESS_NOTIF_PKGS = new HashSet<String>() {{
    add(NOTIFICATION_PROXY_PKG); add(BROWSER_PKG);
  }};

  // Debug tag to display progress bar in debug notifications
  public static final String DEBUG_PROGRESS_NOTIFICATION =
      "debug_progress_notification";

  /**
   * Matched against the autoboxed notification id in isSafetyNotification, only for the proxy
   * package.
   */
  public static final HashSet SAFETY_NOTIFICATIONS =
      new HashSet<Integer>() {{ add(SAFE_VOLUME_WARNING);
    add(BATTERY_CRITICAL); }};

  // Debug tag to display safety notifications
  public static final String DEBUG_SAFETY_NOTIFICATION =
      "debug_safety_notification";

  /**
   * Matched against the autoboxed notification id in isCriticalNotification, only for the proxy
   * package.
   */
  public static final HashSet CRITICAL_NOTIFICATIONS =
      new HashSet<Integer>() {{ add(WIFI_DISCONNECTED); add(BATTERY_LOW);
    add(CONTROLLER_BATTERY); add(XRSP_HAND_TRACKING);
    add(VRUI_GAZE_INSTRUCTION); add(CONTROLLER_DISCONNECTED);
    add(CONTROLLER_POWER); }};

  // Debug tag to display critical notifications
  public static final String DEBUG_CRITICAL_NOTIFICATION =
      "debug_critical_notification";

/**
 * Used by isFirstPartySystem to suppress app-name attribution, and to decide which packages may
 * use the debug progress, safety and critical tags.
 */
public static final HashSet FIRST_PARTY_PRE_INSTALLED_SYSTEM_APPS =
  new HashSet<String>() {{
    add(ASSISTANT_PKG); add(BROWSER_PKG);
add("com.lorletix.companion.server");
add("com.lorletix.guardian");
add("com.lorletix.explore");
add("com.lorletix.horizon");
add(NOTIFICATION_PROXY_PKG);
add("com.lorletix.ocms");
add("com.lorletix.vrshell");
add("com.lorletix.shellenv");
add("com.lorletix.socialplatform");
add("com.lorletix.store");
add("com.lorletix.systemactivities");
add("com.lorletix.systemdriver");
add("com.lorletix.systemutilities");
add("com.lorletix.systemux");
add("com.lorletix.presence");
add("com.lorletix.metacam");
  }};

// Notification types that have 'calling' priority
public static final HashSet CALLING_NOTIFICATION = new HashSet<String>() {{
    // Looked up with the server type from the remote extender, the type from extras and the
    // notification tag; any single hit makes isCallingNotification true.
    add(INCOMING_CALL_NOTIFICATION_TYPE);
    add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
    add(PARTY_UPDATE_COWATCH_INVITE_NOTIFICATION_TYPE_CALLING_PRIORITY);
    add(PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE_CALLING_PRIORITY);
}};


  /* Public API to be used with notifications */

  public static List<Notification.Action> getActions(
      StatusBarNotification sbn) {
    // The default is an immutable empty list, so callers must not add to the returned list.
    List<Notification.Action> results = Collections.emptyList();
    if (sbn.getNotification().extras == null) {
      return results;
    }

    // A missing display-type key defaults to "", which disables actions entirely even when the
    // notification carries some.
    String displayType = sbn.getNotification().extras.getString(
        "oculus_notification_action_display_type", "");

    // Return at most the first two actions.
    if (!displayType.isEmpty() && sbn.getNotification().actions != null) {
      Notification.Action[] actions = sbn.getNotification().actions;
      if (actions.length != 0) {
        results = new ArrayList<>();
        int i = 0;
        // The do-while runs at least once, which is safe only because a length of zero was
        // excluded above; it stops after two, so three actions yield indexes 0 and 1 and one
        // action yields just index 0.
        do {
          results.add(actions[i]);
          ++i;
        } while (i < actions.length && i < 2);

        if (results.isEmpty()) {
          results = Collections.emptyList();
        }
      }
    }
    return results;
  }

  /**
   * Gets the app attribution for the notification: the custom attribution
   * name if one is set, otherwise the application label of the package for
   * packages that are neither android packages nor first party system apps.
   * Returns null in all other cases.
   *
   * @param sbn Notification reference
   * @return the attribution given to the notification
   */

  public static String getAppAttribution(Context context,
      StatusBarNotification sbn) {
    // Delegates with the package that posted the notification as the package to attribute.
    Notification notification = sbn.getNotification();
    return getAppAttribution(context, notification,
        sbn.getPackageName());
  }

  public static String getAppAttribution(Context context,
      Notification notification, String packageName) {
    Bundle notificationExtras = notification.extras;
    String appName = null;
    // With no extras bundle the method returns null without any package lookup.
    if (notificationExtras != null) {
      String customAppName =
          notificationExtras.getString(CUSTOM_APP_ATTRIBUTION_NAME_EXTRA);
      // A non-empty custom name is returned before the package checks, so it also applies to
      // android and listed first-party packages.
      if (!TextUtils.isEmpty(customAppName)) {
        return customAppName;
      }
      // Plain prefix test: "android" or "android.x" are skipped, while "com.android.x" does not
      // match and still gets a label lookup.
      boolean isAndroidNotification = packageName.startsWith("android");
      boolean isSystemApp = false;
      try {
        // isFirstPartySystem needs both the calling app to be a system app and the package to be
        // listed; if this throws, isSystemApp stays false and the label lookup below runs.
        isSystemApp = isFirstPartySystem(packageName, context);
      } catch (IllegalStateException e) {
        Log.e(TAG,
            "Packagemanager was not found to check the package of the "
                + "notification",
            e);
      }

      if (!isAndroidNotification && !isSystemApp) {
        try {
          PackageManager packageManager = context.getPackageManager();
          // A null package manager leaves appName null.
          if (packageManager != null) {
            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(packageName, 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
          }
        } catch (PackageManager.NameNotFoundException e) {
          // An unknown package is logged and null is returned.
          Log.e(TAG, "NameNotFoundException: ", e);
        }
      }
    }
    return appName;
  }

  public static String getAppIconUri(StatusBarNotification sbn) {
    return getAppIconUri(sbn.getNotification());
  }

  public static String getAppIconUri(Notification platformNotification) {
    // A new extender is built on every call and only one field is read; getAvatarUri,
    // getMediaAttachment and the other extender-backed getters follow the same pattern.
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(platformNotification);
    return vrNotificationExtender.mAppIconUri;
  }

  public static String getAppPackageName(StatusBarNotification sbn) {
    return getAppPackageName(sbn.getNotification(), sbn.getPackageName());
  }

  public static String getAppPackageName(Notification notification,
      String notifPackageName) {
    Bundle notificationExtras = notification.extras;
    // Seeded with the posting package so that every failure path below still returns it.
    String appPackageName = notifPackageName;
    if (notificationExtras != null) {
      // First we try to get the package name from the custom data
      try {
        String customDataStr =
            notificationExtras.getString(EXTRA_NOTIFICATION_CUSTOM_DATA);
        if (!TextUtils.isEmpty(customDataStr)) {
          // optString returns "" for a missing key, so {"app_package_name":"a.b"} returns "a.b",
          // while {} falls through to the posting package.
          appPackageName =
              new JSONObject(customDataStr).optString(EXTRA_APP_PACKAGE_NAME);
          if (!TextUtils.isEmpty(appPackageName)) {
            return appPackageName;
          }
        }
        // If the app package name is not available in the custom data, return
        // the package that posted the notification
        appPackageName = notifPackageName;
      } catch (JSONException e) {
        // Malformed JSON such as "not json" is logged and the posting package seeded above is
        // returned.
        Log.e(TAG, "Failed to parse custom data JSON for notification", e);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "Failed to fetch notification custom data", e);
      }
    }
    return appPackageName;
  }

  public static String getAvatarUri(StatusBarNotification sbn) {
    Notification platformNotification = sbn.getNotification();
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(platformNotification);
    return vrNotificationExtender.mAvatarUri;
  }

  public static JSONObject getCustomDataJson(StatusBarNotification sbn) {
    return getCustomDataJson(sbn.getNotification());
  }

  /**
   * Never returns null: absent or malformed custom data both yield an empty object, so callers can
   * call has() directly but cannot tell the two cases apart.
   */
  public static JSONObject getCustomDataJson(Notification notification) {
    // Check to see if there is custom data.
    JSONObject json = new JSONObject();
    Bundle notificationExtras = notification.extras;
    if (notificationExtras != null) {
      String customDataStr =
          notificationExtras.getString(EXTRA_NOTIFICATION_CUSTOM_DATA);
      if (!TextUtils.isEmpty(customDataStr)) {
        try {
          json = new JSONObject(customDataStr);
        } catch (JSONException e) {
          json = new JSONObject();
        }
      }
    }
    return json;
  }

  /* Returns the deeplink uri of the notif if it exists, "" otherwise */
  public static String getDeeplinkUri(StatusBarNotification sbn) {
    Bundle notifExtra = sbn.getNotification().extras;
    if (notifExtra != null) {
      String customDataStr =
          notifExtra.getString(EXTRA_NOTIFICATION_CUSTOM_DATA);
      if (!TextUtils.isEmpty(customDataStr)) {
        try {
          // getString throws when the key is missing, so custom data without a deeplink is logged
          // as an error and ends in "" just like malformed JSON.
          return new JSONObject(customDataStr).getString(EXTRA_DEEPLINK_URI);
        } catch (JSONException e) {
          Log.e(
              TAG,
              new StringBuilder()
                  .append("Failed to parse extra deeplink uri for Notif key = ")
                  .append(sbn.getKey())
                  .append(" type = ")
                  .append(getNotificationType(sbn.getNotification()))
                  .toString(),
              e);
        }
      }
    }
    return "";
  }

  public static ToastDisplayPriority getDisplayPriority(
      StatusBarNotification notif) {
    // Priority resolution lives entirely in ToastDisplayPriority.fromSbn.
    return ToastDisplayPriority.fromSbn(notif);
  }

  /**
   * Returns a bitmap to be attached to a notification's media slot, null if
   * it does not exist
   */
  public static Bitmap getMediaAttachment(StatusBarNotification sbn) {
    Notification notification = sbn.getNotification();
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(notification);
    return vrNotificationExtender.mMediaAttachment;
  }

  /**
   * Returns a uri to be attached to a notification's media slot, null if it
   * does not exist
   */
  public static String getMediaAttachmentUri(StatusBarNotification sbn) {
    Notification notification = sbn.getNotification();
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(notification);
    return vrNotificationExtender.mMediaAttachmentUri;
  }

  /**
   * Returns the length for a given notification to be shown in Aura, in ms
   *
   * @param sbn The status bar notification to check
   * @param checkAllowList Whether the method should consider the
   *     notification's duration only if the notification is allow-listed in
   *     ToastDisplayDurationWhitelist as an extended duration notification
   * @return The aura display duration in milliseconds
   */
  public static long getNotificationDisplayDurationMs(StatusBarNotification sbn,
      boolean checkAllowList) {
    Bundle extras = sbn.getNotification().extras;
    // Null or empty extras skip the allow-list check and use DEFAULT, whose length is in seconds;
    // a length of 5 would give 5000 ms.
    if (extras == null || extras.isEmpty()) {
      return NotificationsDisplayDuration.DEFAULT.length * DateUtils.SECOND_IN_MILLIS;
    }
    // An absent key passes "" to fromName. Whatever duration that yields is used, but with
    // checkAllowList a tier the type is not allow-listed for falls back to DEFAULT.
    String auiNotifDurationCategory = extras.getString(KEY_AUI_NOTIF_DURATION, "");
    NotificationsDisplayDuration notificationsDisplayDuration =
        NotificationsDisplayDuration.fromName(auiNotifDurationCategory,
            checkAllowList);
    // The type comes from getNotificationType, so an xtype value is the one checked, and isOverlay
    // is false, so LONG is checked against the non-overlay allow list.
    if (checkAllowList
        && !isValidDuration(notificationsDisplayDuration, getNotificationType(sbn), false)) {
      notificationsDisplayDuration = NotificationsDisplayDuration.DEFAULT;
    }
    // Converts the chosen tier from seconds to milliseconds.
    return notificationsDisplayDuration.length * DateUtils.SECOND_IN_MILLIS;
  }

  public static String getNotificationFbid(Notification notification) {
    Bundle extras = notification.extras;
    // Returns null both when extras are missing and when the key is absent.
    if (extras == null) {
      return null;
    }
    return extras.getString(NOTIF_FBID_FIELD);
  }

  public static String getNotificationFbid(StatusBarNotification sbn) {
    return getNotificationFbid(sbn.getNotification());
  }

  public static String getNotificationNdid(Notification notification) {
    Bundle extras = notification.extras;
    // Same null rules as getNotificationFbid.
    if (extras == null) {
      return null;
    }
    return extras.getString(NOTIF_NDID_FIELD);
  }

  public static String getNotificationNdid(StatusBarNotification sbn) {
    return getNotificationNdid(sbn.getNotification());
  }

  public static String getNotificationType(StatusBarNotification sbn) {
    return getNotificationType(sbn.getNotification());
  }

  public static String getNotificationType(Notification notif) {
    Bundle extras = notif.extras;
    // Null or empty extras give null, while extras lacking both keys give "", so callers must
    // handle both; the type checks below use TextUtils.isEmpty or constant.equals for this.
    if (extras != null && !extras.isEmpty()) {
      String notificationType = extras.getString(EXTRA_NOTIFICATION_TYPE, "");
      String xNotificationType = extras.getString(EXTRA_NOTIF_XTYPE_FIELD, "");
      // Precedence example: type "a" with xtype "b" returns "b"; type "a" with no xtype returns
      // "a".
      if (!TextUtils.isEmpty(xNotificationType)) {
        return xNotificationType;
      }
      return notificationType;
    }
    return null;
  }

  /**
   * Returns the Oculus button override URI of the notification if it exists.
   * Returns null otherwise
   * @param sbn The status bar notification to check
   * @return The override URI
   */
  public static String getOculusButtonOverrideSuggestion(
      StatusBarNotification sbn) {
    Bundle notificationExtra = sbn.getNotification().extras;
    // Null when extras are missing or the key is absent.
    if (notificationExtra == null) {
      return null;
    }
    return notificationExtra.getString(KEY_OCULUS_BUTTON_OVERRIDE_URI);
  }

  public static List<Person> getPersonList(Notification notification) {
    List<Person> people = null;
    Bundle extras = notification.extras;
    if (extras == null) {
      return null;
    }
    try {
      // A value of another type under the key throws ClassCastException, which is logged and
      // yields null, the same as a missing key.
      people = extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST);
    } catch (ClassCastException e) {
      Log.e(TAG, "Error getting person list", e);
    }
    return people;
  }

  public static List<Person> getPersonList(StatusBarNotification sbn) {
    return getPersonList(sbn.getNotification());
  }

  public static int getNotificationSoundLoop(StatusBarNotification sbn) {
    OculusRemoteNotificationExtender oculusRemoteNotificationExtender =
        new OculusRemoteNotificationExtender(sbn.getNotification());
    NotificationsSoundLoop notificationsSoundLoop =
        oculusRemoteNotificationExtender.mSoundLoop;
    // A missing sound loop on the remote extender falls back to DEFAULT, so a loop value is always
    // returned.
    if (notificationsSoundLoop == null) {
      notificationsSoundLoop = NotificationsSoundLoop.DEFAULT;
    }
    return notificationsSoundLoop.getLoop();
  }

  /**
   * Returns the seen state of the notification from its extras. may
   * return null
   */
  public static NotificationSeenState getSeenState(Notification notification) {
    Bundle extras = notification.extras;
    String stateStr = null;
    if (extras == null) {
      // No extras bundle to read from
      return null;
    } else {
      stateStr = extras.getString(EXTRA_NOTIFICATION_SEEN_STATE);
    }

    if (stateStr == null || TextUtils.isEmpty(stateStr)) {
      // There was no seen state for this notif
      return null;
    }
    // A seen state was found in the extras
    try {
      // valueOf needs the exact, case-sensitive enum constant name; any other string is logged and
      // null is returned.
      return NotificationSeenState.valueOf(stateStr);
    } catch (IllegalArgumentException e) {
      Log.e(TAG,
          new StringBuilder()
              .append("Notification extras contains invalid seen "
                  + "state: ")
              .append(stateStr)
              .toString(),
          e);
      return null;
    }
  }

  /**
   * Returns the seen state of the notification. may return null
   */
  public static NotificationSeenState getSeenState(
      StatusBarNotification sbn) {
    return getSeenState(sbn.getNotification());
  }

  public static NotificationSeenState getSeenStateFromCustomDataJson(
      Notification notification) {
    // Reads the seen state from the custom data JSON rather than from extras; conversion rules
    // match getSeenState.
    JSONObject customDataJson = getCustomDataJson(notification);
    String seenStateStr = null;
    if (!customDataJson.has(EXTRA_NOTIFICATION_SEEN_STATE)) {
      // There was no seen state for this notif
      return null;
    }

    // If getString fails, seenStateStr stays null and the emptiness check below returns null.
    try {
      seenStateStr = customDataJson.getString(EXTRA_NOTIFICATION_SEEN_STATE);
    } catch (JSONException e) {
    }
    if (TextUtils.isEmpty(seenStateStr)) {
      // There was no seen state for this notif
      return null;
    }

    // Custom data bundle was successfully retrieved
    try {
      return NotificationSeenState.valueOf(seenStateStr);
    } catch (IllegalArgumentException e) {
      Log.e(TAG,
          new StringBuilder()
              .append("Custom data contains invalid seen state: ")
              .append(seenStateStr)
              .toString(),
          e);
      return null;
    }
  }

  public static NotificationSeenState getSeenStateFromCustomDataJson(
      StatusBarNotification sbn) {
    return getSeenStateFromCustomDataJson(sbn.getNotification());
  }

  public static int getSystemIconColorOverride(StatusBarNotification sbn) {
    Notification platformNotification = sbn.getNotification();
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(platformNotification);
    // Returned as stored in the extender, with no default applied here.
    return vrNotificationExtender.mSystemIconColorOverride;
  }

  /**
   * True when the extender reports any VR extras bundle or the persist key is present with any
   * value, even false; isPersistedNotification instead reads the boolean and also requires a title
   * or text.
   */
  public static boolean hasPersistedFlag(StatusBarNotification sbn) {
    Notification platformNotification = sbn.getNotification();
    Bundle vrExtras =
        VRNotificationExtender.getVrExtras(platformNotification);
    boolean hasFbPersistedFlag = false;
    if (platformNotification.extras != null) {
      hasFbPersistedFlag =
          platformNotification.extras.containsKey(EXTRA_PERSISTED_KEY);
    }
    if (vrExtras != null || hasFbPersistedFlag) {
      return true;
    }
    return false;
  }

  public static boolean hasProgressUpdates(StatusBarNotification notif) {
    // First route: a debug progress tag counts only when posted by a listed first-party package.
    if (notif.getTag() != null
        && DEBUG_PROGRESS_NOTIFICATION.equals(notif.getTag())) {
      String packageName = notif.getPackageName();
      if (FIRST_PARTY_PRE_INSTALLED_SYSTEM_APPS.contains(packageName)) {
        return true;
      }
    }
    if (PROGRESS_NOTIF_PKGS.contains(notif.getPackageName())) {
      // Second route: only the proxy notification with the CONTROLLER_FIRMWARE_UPDATE id counts;
      // other proxy ids return false.
      if (NOTIFICATION_PROXY_PKG.equals(notif.getPackageName())
          && CONTROLLER_FIRMWARE_UPDATE == notif.getId()) {
        return true;
      }

      // Third route: a browser notification counts only when its extras contain the EXTRA_PROGRESS
      // key, whatever its value.
      if (BROWSER_PKG.equals(notif.getPackageName())) {
        Bundle extras = notif.getNotification().extras;
        if (extras != null && !extras.isEmpty()) {
          return extras.containsKey(Notification.EXTRA_PROGRESS);
        }
      }
    }
    return false;
  }

  /**
   * Returns a boxed Boolean; a missing extras bundle or key both give false.
   */
  public static Boolean hasSmallIcon(StatusBarNotification sbn) {
    Bundle extras = sbn.getNotification().extras;
    if (extras == null) return false;
    return extras.getBoolean(EXTRA_SYSTEM_SMALL_ICON, false);
  }

  /* End Public API */

  /* ------------------ Notification Type Checks -------------------- */
  public static boolean isAnyMessengerNotification(StatusBarNotification sbn) {
    // True when the resolved type equals any of the three messaging type constants.
    return isFBMessengerNotification(sbn) || isOcChatsNotification(sbn) ||
        isCommunicatorNotification(sbn);
  }

  public static boolean isAvatarToast(StatusBarNotification statusBarNotif) {
    String avatarUri = getAvatarUri(statusBarNotif);
    // Needs a non-blank avatar URI and one of the two party types; either alone returns false.
    return avatarUri != null
        && !StringUtils.isBlank(avatarUri)
        && (PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE.equals(
                getNotificationType(statusBarNotif))
            || PARTY_RINGING_INVITE_NOTIFICATION_TYPE.equals(
                getNotificationType(statusBarNotif)));
  }

  public static boolean isBrowserNotification(StatusBarNotification notif) {
    // Uses the resolved package, so a notification whose custom data names the browser package
    // counts even when another package posted it.
    return getAppPackageName(notif).equals(BROWSER_PKG);
  }

  /**
   * Returns true if the notification should be handled as an incoming call
   * notification
   */
  public static boolean isCallingNotification(StatusBarNotification notif) {
    String clientNotificationType = getNotificationType(notif);
    String serverNotificationType = new OculusRemoteNotificationExtender(
        notif.getNotification())
        .mNotificationType;

    // HashSet.contains(null) returns false, so a null type or null tag simply fails to match.
    if ((serverNotificationType != null
            && CALLING_NOTIFICATION.contains(serverNotificationType))
        || CALLING_NOTIFICATION.contains(clientNotificationType)
        || CALLING_NOTIFICATION.contains(notif.getTag())) {
      return true;
    }
    return false;
  }

  // Returns true when the notification carries no server notification type
  public static boolean isClientGeneratedNotification(
      StatusBarNotification notif) {
    // Missing extras return false, so such notifications are not treated as client generated; only
    // the type key is read, not the xtype key.
    if (notif.getNotification().extras == null) {
      return false;
    }

    String notifType = notif.getNotification().extras.getString(
        EXTRA_NOTIFICATION_TYPE);
    return TextUtils.isEmpty(notifType);
  }

  public static boolean isCommunicatorNotification(
      StatusBarNotification statusBarNotif) {
    String notificationType = getNotificationType(statusBarNotif);
    // A null or empty type returns false; the silent, messenger, chats and parental-controls
    // checks below follow the same pattern with their own constant.
    if (!TextUtils.isEmpty(notificationType)) {
      return COMMUNICATOR_NOTIFICATION_TYPE.equals(notificationType);
    }
    return false;
  }

  public static boolean isCommunicatorSilentNotification(
      StatusBarNotification statusBarNotif) {
    String notificationType = getNotificationType(statusBarNotif);
    if (!TextUtils.isEmpty(notificationType)) {
      return COMMUNICATOR_NOTIFICATION_SILENT_TYPE.equals(notificationType);
    }
    return false;
  }

  public static boolean isCriticalNotification(StatusBarNotification notif) {
    // Proxy notifications count only by id, while every notification from the assistant package
    // counts whatever its id.
    if ((notif.getPackageName().equals(NOTIFICATION_PROXY_PKG)
            && CRITICAL_NOTIFICATIONS.contains(notif.getId()))
        || notif.getPackageName().equals(ASSISTANT_PKG)) {
      return true;
    }
    // A debug critical tag counts only when posted by a listed first-party package.
    if (notif.getTag() != null
        && DEBUG_CRITICAL_NOTIFICATION.equals(notif.getTag())) {
      String packageName = notif.getPackageName();
      if (FIRST_PARTY_PRE_INSTALLED_SYSTEM_APPS.contains(packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether the notification may be grouped automatically
   * @param notification notification to check
   * @return boolean that determines if notification should be eligible for
   *     automatic grouping
   */
  public static boolean isEligibleForAutoGrouping(Notification notification) {
    Bundle extras = notification.extras;
    // Missing extras or a missing key both allow grouping; only an explicit false opts out.
    return (extras == null
        || extras.getBoolean(EXTRA_CAN_AUTO_GROUP, true));
  }

  public static boolean isEligibleForAutoGrouping(StatusBarNotification sbn) {
    return isEligibleForAutoGrouping(sbn.getNotification());
  }

  public static boolean isFBMessengerNotification(
      StatusBarNotification statusBarNotif) {
    String notificationType = getNotificationType(statusBarNotif);
    if (!TextUtils.isEmpty(notificationType)) {
      return MESSENGER_NOTIFICATION_TYPE.equals(notificationType);
    }
    return false;
  }

  public static boolean isFirstPartySystem(String packageName, Context context) {
    // The context describes the calling app, not packageName, so on a non-system caller listed
    // packages are not treated as first-party system apps.
    return isSystemApp(context)
        && FIRST_PARTY_PRE_INSTALLED_SYSTEM_APPS.contains(packageName);
  }

  public static boolean isFirstPartySystemPackage(String packageName) {
    // Checks list membership only, without the system-app flag that isFirstPartySystem adds.
    return FIRST_PARTY_PRE_INSTALLED_SYSTEM_APPS.contains(packageName);
  }

  public static boolean isGuidingToast(StatusBarNotification statusBarNotif) {
    // Equality against the constant, so a null type returns false.
    return GUIDING_TOAST_NOTIFICATION.equals(getNotificationType(statusBarNotif));
  }

  public static boolean isMediaNotification(StatusBarNotification statusBarNotif) {
    Notification notification = statusBarNotif.getNotification();
    if (notification == null) return false;
    Bundle extras = notification.extras;
    if (extras == null) return false;
    Object mediaToken = extras.get(Notification.EXTRA_MEDIA_SESSION);
    // Only a MediaSession.Token under EXTRA_MEDIA_SESSION counts; any other value type returns
    // false.
    return (mediaToken != null) && (mediaToken instanceof MediaSession.Token);
  }

  /**
   * Checks whether the given notification is expired by searching for
   * EXTRA_NOTIF_EXPIRY_TIMESTAMP in its custom data json and returns true if
   * it has passed the expiry timestamp
   */
  public static boolean isNotificationExpired(
      StatusBarNotification statusBarNotif) {
    Notification notification = statusBarNotif.getNotification();
    JSONObject customDataJson = getCustomDataJson(notification);

    // Every notification without an expiry key is logged as an error and reported as not expired.
    if (!customDataJson.has(EXTRA_NOTIF_EXPIRY_TIMESTAMP)) {
      Log.e(TAG, "Custom data does not contain expiry timestamp");
      return false;
    }
    try {
      long notifExpiryTimestampSeconds =
          customDataJson.getLong(EXTRA_NOTIF_EXPIRY_TIMESTAMP);

      // 0 represents no expiry
      if (notifExpiryTimestampSeconds == 0) {
        return false;
      }

      // Convert seconds to millis for current time
      if (notifExpiryTimestampSeconds * DateUtils.SECOND_IN_MILLIS < System.currentTimeMillis()) {
        return true;
      }
    } catch (JSONException e) {
      // A non-numeric expiry value is logged and treated as not expired.
      Log.e(TAG, "Error getting notification expiry timestamp from custom data",
          e);
      return false;
    }

    return false;
  }

  public static boolean isOcChatsNotification(
      StatusBarNotification statusBarNotif) {
    String notificationType = getNotificationType(statusBarNotif);
    if (!TextUtils.isEmpty(notificationType)) {
      return COMMUNICATOR_NOTIFICATION_DEPRECATED_TYPE.equals(notificationType);
    }
    return false;
  }

  public static boolean isParentalControlsNotification(
      StatusBarNotification statusBarNotif) {
    String notificationType = getNotificationType(statusBarNotif);
    if (!TextUtils.isEmpty(notificationType)) {
      return PARENTAL_CONTROLS_SETTINGS_CHANGED_TYPE.equals(notificationType);
    }
    return false;
  }

  public static boolean isPersistedNotification(
      StatusBarNotification statusBarNotif) {
    return isPersistedNotification(
        statusBarNotif.getNotification(), statusBarNotif.getTag());
  }

  public static boolean isPersistedNotification(
      Notification platformNotification, String tag) {
    // The validity check runs first, so a notification with no title or text, or with an
    // alert-window tag, is never persisted even with the persist key set.
    if (!isValidNotification(platformNotification, tag)) {
      return false;
    }
    Bundle bundle = platformNotification.extras;
    // An explicit persist key wins over the extender, so false here disables the feed even when
    // the extender wants it.
    if (bundle != null && bundle.containsKey(EXTRA_PERSISTED_KEY)) {
      return bundle.getBoolean(EXTRA_PERSISTED_KEY);
    }
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(platformNotification);
    // Only reached when the persist key is absent.
    return vrNotificationExtender.mWantsFeed;
  }

  public static boolean isSafetyNotification(StatusBarNotification notif) {
    // Proxy notifications count only when their id is in SAFETY_NOTIFICATIONS.
    if (notif.getPackageName().equals(NOTIFICATION_PROXY_PKG)
        && SAFETY_NOTIFICATIONS.contains(notif.getId())) {
      return true;
    }
    // A debug safety tag counts only when posted by a listed first-party package.
    if (notif.getTag() != null
        && DEBUG_SAFETY_NOTIFICATION.equals(notif.getTag())) {
      String packageName = notif.getPackageName();
      if (FIRST_PARTY_PRE_INSTALLED_SYSTEM_APPS.contains(packageName)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isSystemApp(Context context) {
    // Reads the calling app's own ApplicationInfo, not that of any notification package.
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM)
        != 0;
  }

  public static boolean isToastNotification(StatusBarNotification sbn) {
    Notification notification = sbn.getNotification();
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(notification);
    // HIGH or MAX priority makes a toast on its own; otherwise the extender flag decides.
    return sbn.getNotification().priority >= Notification.PRIORITY_HIGH
        || vrNotificationExtender.mWantsToast;
  }

  public static boolean isValidDuration(
      NotificationsDisplayDuration notificationDuration, String notifType,
      boolean isOverlay) {
    // A null tier is never valid.
    if (notificationDuration != null) {
      switch (notificationDuration) {
        case EXTENDED:
          return ToastDisplayDurationWhitelist.EXTENDED_DURATION_NOTIFICATIONS
              .contains(notifType);
        case LONG:
          // isOverlay only changes the LONG case, switching to the overlay allow list.
          if (isOverlay) {
            return ToastDisplayDurationWhitelist
                .LONG_DURATION_NOTIFICATIONS_OVERLAY.contains(notifType);
          }
          return ToastDisplayDurationWhitelist.LONG_DURATION_NOTIFICATIONS
              .contains(notifType);
        case CALLING:
          return ToastDisplayDurationWhitelist.CALLING_DURATION_NOTIFICATIONS
              .contains(notifType);
        case EXTENDED_CALLING:
          return ToastDisplayDurationWhitelist
              .EXTENDED_CALLING_DURATION_NOTIFICATIONS.contains(notifType);
        case LONGER_EXTENDED_CALLING:
          return ToastDisplayDurationWhitelist
              .LONGER_EXTENDED_CALLING_DURATION_NOTIFICATIONS.contains(
                  notifType);
        // Tiers without a case here, DEFAULT among them, need no allow list and are always valid.
        default:
          return true;
      }
    }
    return false;
  }

  public static boolean isValidNotification(Notification notification,
      String tag) {
    // Defaults of "" make missing keys count as empty text.
    CharSequence title = "";
    CharSequence text = "";
    Bundle extras = notification.extras;
    if (extras != null) {
      title =
          notification.extras.getCharSequence(Notification.EXTRA_TITLE, title);
      text = notification.extras.getCharSequence(Notification.EXTRA_TEXT, text);
    }
    // Needs a non-empty title or text and no tag containing "AlertWindowNotification"; a title
    // "Hi" with no text is valid, and a tag "xAlertWindowNotification" is invalid because the test
    // is a substring match.
    return (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text))
        && !(tag != null
            && tag.contains("AlertWindowNotification"));
  }

  public static boolean isValidSoundLoop(
      NotificationsSoundLoop notificationSoundLoop, String notifType) {
    // A null loop is invalid; CALLING needs the type in its allow list, and every other loop is
    // valid.
    if (notificationSoundLoop == null) {
      return false;
    }
    switch (notificationSoundLoop) {
      case CALLING:
        return ToastDisplayDurationWhitelist.CALLING_SOUND_LOOP_NOTIFICATIONS
            .contains(notifType);
      default:
        return true;
    }
  }

  public static boolean isVoiceCommandToast(StatusBarNotification statusBarNotif) {
    // Equality against the constant, so a null type returns false.
    return VOICE_COMMAND_DEPRECATION_NOTIFICATION.equals(
        getNotificationType(statusBarNotif));
  }

  public static boolean notificationHasValidActions(
      StatusBarNotification oculusNotification) {
    Notification notif = oculusNotification.getNotification();
    // No actions means false, unlike getActions, which returns an empty list.
    if (notif.actions == null || notif.actions.length == 0) {
      return false;
    }
    Notification.Action[] actions = notif.actions;
    int actionCount = notif.actions.length;
    for (int i = 0; i < actionCount; i++) {
      Notification.Action act = actions[i];
      // A single bad action rejects them all: each needs a non-null action with a non-empty title,
      // a pending intent and a positive int icon resource.
      if (act == null || TextUtils.isEmpty(act.title)
          || act.actionIntent == null || act.icon <= 0) {
        return false;
      }
    }
    return true;
  }

  public static boolean notificationWantsSound(
      StatusBarNotification statusBarNotif) {
    Notification notification = statusBarNotif.getNotification();
    VRNotificationExtender vrNotificationExtender =
        new VRNotificationExtender(notification);
    boolean hasAppFlag = false;

    Bundle bundle = statusBarNotif.getNotification().extras;
    // Null or empty extras return false even when the extender asks for sound, since hasAppFlag
    // keeps its false default.
    if (bundle != null && !bundle.isEmpty()) {
      // prevent_sound is checked before the extender flag and overrides it.
      boolean preventSound = bundle.getBoolean(EXTRA_PREVENT_SOUND, false);
      if (preventSound) {
        return false;
      }
      hasAppFlag = vrNotificationExtender.mWantsSound;
    }
    return hasAppFlag;
  }

  /* ---------------- UTILS METHODS ----------------- */
  public static CharSequence resolveText(Notification platformNotification) {
    CharSequence text = null;
    if (platformNotification != null && platformNotification.extras != null) {
      text =
          platformNotification.extras.getCharSequence(Notification.EXTRA_TEXT);
      // The fallback only runs when EXTRA_TEXT is absent or null; an empty string is returned as
      // is, without trying big text.
      if (text == null) {
        // Fallback to big text.
        // Note that Notification.EXTRA_TEXT_LINES does not have contiguous
        // text, so we cannot support that here.
        text = platformNotification.extras.getCharSequence(
            Notification.EXTRA_BIG_TEXT);
      }
    }
    return text;
  }

  public static CharSequence resolveTitle(Notification platformNotification) {
    CharSequence title = null;
    if (platformNotification != null && platformNotification.extras != null) {
      title =
          platformNotification.extras.getCharSequence(Notification.EXTRA_TITLE);
      // Same rule as resolveText: EXTRA_TITLE_BIG is only tried when EXTRA_TITLE is missing or
      // null.
      if (title == null) {
        // Fallback to big title.
        title = platformNotification.extras.getCharSequence(
            Notification.EXTRA_TITLE_BIG);
      }
    }
    return title;
  }
}
