package com.lorletix.vrnotifications.builder;

import common.BaseIntentBuilder;
import common.IntentBuilder;
import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.lorletix.common.intentutils.IntentType;
import com.lorletix.common.intentutils.TypedIntent;
import com.lorletix.vrnotifications.R;
import com.lorletix.vrnotifications.actions.NotificationAction;
import com.lorletix.vrnotifications.actions.NotificationActionFactory;
import com.lorletix.vrnotifications.actions.NotificationActionHandler;
import com.lorletix.vrnotifications.actions.NotificationDeeplinkAction;
import com.lorletix.vrnotifications.actions.NotificationDestinationAction;
import com.lorletix.vrnotifications.actions.NotificationDismissAction;
import com.lorletix.vrnotifications.actions.NotificationRawAction;
import com.lorletix.vrnotifications.extenderinternal.OculusRemoteNotificationExtender;
import com.lorletix.vrnotifications.properties.NotificationDeeplinkLauncher;
import com.lorletix.vrnotifications.properties.NotificationsProperties;
import com.lorletix.vrnotifications.util.NotificationIDIncrementers;
import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;
import com.lorletix.vrnotifications.util.NotificationsSoundLoop;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Generalized through-the-class interface for the construction of notifications
 *
 * @param <T> Extension of this class
 */
@SuppressWarnings("unchecked")
public abstract class AbstractVrNotifBuilder<T extends AbstractVrNotifBuilder<?>> {

  public static final String AUI_NOTIFICATION_CTA =
      "com.lorletix.vrshell.AUI_NOTIFICATION_CTA";
  public static final String EXTRA_CAN_AUTO_GROUP = "system_can_auto_group";
  public static final String EXTRA_CUSTOM_SOUND_RESOURCE_ID =
      "custom_sound_resource_id";
  public static final String EXTRA_DISPLAY_DURATION_KEY = "aui_notif_duration";
  public static final String EXTRA_NOTIFICATION_CATEGORY =
      "oculus_notification_category";
  public static final String EXTRA_NOTIFICATION_CUSTOM_DATA =
      "oculus_notification_custom_data";
  public static final String EXTRA_NOTIFICATION_FBID =
      "oculus_notification_fbid";
  public static final String EXTRA_NOTIFICATION_NDID =
      "oculus_notification_ndid";
  public static final String EXTRA_NOTIFICATION_TYPE =
      "oculus_notification_type";
  public static final String EXTRA_OCULUS_BUTTON_OVERRIDE_URI =
      "oculus_button_override_uri";
  public static final String EXTRA_CLIENT_ONLY_KEY = "first_party_app";
  public static final String EXTRA_CLIENT_TRACKING_ID = "first_party_tracking_id";
  public static final String EXTRA_PREVENT_SOUND = "prevent_sound";
  public static final String EXTRA_RANKING_SCORE = "ranking_score";
  public static final String EXTRA_SOUND_LOOP_KEY = "sound_loop";
  public static final String EXTRA_SYSTEM_SMALL_ICON = "has_small_icon";
  public static final String EXTRA_VRSHELL_AUI_PERSIST = "vrshell_aui_persist";
  public static final String EXTRA_ON_SHOWN_PENDING_INTENT = "on_shown_pending_intent";
  /**
   * Serves both as the channel id and as its user-visible name.
   */
  public static final String CHANNEL = "vr_notifications_default";
  public static final int NOTIFICATION_ID_INCREMENT = 0;
  public static final String TAG = AbstractVrNotifBuilder.class.getSimpleName();
  /**
   * Tag passed along when the notification is posted
   */
  public String mNotifTag;
  public String mAvatarUri;
  public String mAppIconUri;
  public Bitmap mMediaAttachment;
  public String mMediaAttachmentUri;
  public NotificationTrackingData mTrackingData;
  /**
   * Package name and id of the app that requested this notification
   */
  public Pair mRequestingAppInfo;
  public String mNotifType;
  public String mNotifCategory;
  public Bitmap mAppBitmap;
  public String mAppNameOverride;
  public Icon mAppIcon;
  public boolean mIsFirstParty = false;
  public ClientTrackingId mInternalTrackingId;
  public long mRequestId;
  public NotificationsDisplayDuration mDisplayDuration;
  public NotificationsSoundLoop mSoundLoop;
  public int mSoundResource;
  public boolean mWantsAutoGroup = true;
  public Uri mOculusButtonOverrideUri;
  public String mActionDisplayType;
  public Integer mRankingScore;
  public int mSystemIconId = -1;
  public final List<Notification.Action> mActions = ObjectUtils.newList();
  public final List<Person> mPeople = ObjectUtils.newList();
  public final Context mContext;
  public boolean mWantsToast;
  public boolean mWantsSound;
  public boolean mWantsFeed;
  public int mId;
  public String mTitle;
  public String mMessage;
  public int mSystemIconColorOverride = -1;
  public PendingIntent mBodyClickAction;
  public PendingIntent mOnShownPendingIntent = null;
  public boolean mWithClickAction = true;
  public JSONObject mExtraData;

  public AbstractVrNotifBuilder(Context context) {
    mContext = context;
  }

  /**
   * Builds a PendingIntent with the given request code. The system treats PendingIntents with
   * equal intents (extras excluded) and equal request codes as one, and FLAG_UPDATE_CURRENT then
   * overwrites the extras of the earlier one. Callers therefore pass a fresh counter value for
   * each action so the actions' extras stay apart.
   */
  public static PendingIntent buildPendingIntent(
      Context context,
      TypedIntent intent,
      int requestCode) {
    IntentBuilder intentBuilder = new IntentBuilder(0);
    intentBuilder.setIntentWithLoader(intent.intent, context.getClassLoader());

    // Only ACTIVITY yields an activity PendingIntent; every other IntentType is sent as a
    // broadcast.
    if (intent.type == IntentType.ACTIVITY) {
      return PendingIntent.getActivity(
          context,
          requestCode,
          intentBuilder.build(context),
          BaseIntentBuilder.toPendingFlags(intentBuilder,
              PendingIntent.FLAG_UPDATE_CURRENT));
    }

    return PendingIntent.getBroadcast(
        context,
        requestCode,
        intentBuilder.build(context),
        BaseIntentBuilder.toPendingFlags(intentBuilder,
            PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * IMPORTANCE_HIGH applies only when the channel is first created. Later calls with the same id
   * update the name and description but cannot raise or lower an existing channel's importance.
   */
  public void ensureChannel(NotificationManager notificationManager) {
    final NotificationChannel notificationChannel =
        new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_HIGH);
    notificationChannel.setDescription("The default vr notifications channel");
    notificationManager.createNotificationChannel(notificationChannel);
  }

  /**
   * Broadcast aimed explicitly at the vrshell receiver component. It carries the whole properties
   * object and also its type as a separate extra.
   */
  public PendingIntent buildDestinationIntent(
      Context context,
      int requestCode,
      NotificationsProperties props) {
    Intent intent = new Intent(AUI_NOTIFICATION_CTA);
    intent.setPackage("com.lorletix.vrshell");

    intent.putExtra("notification_properties", props);
    intent.putExtra(EXTRA_NOTIFICATION_TYPE, props.mType);
    // With no custom data string the extra is left out, not set empty.
    if (!TextUtils.isEmpty(props.mCustomDataString)) {
      intent.putExtra("extra_custom_data", props.mCustomDataString);
    }

    BaseIntentBuilder baseIntentBuilder = new IntentBuilder(0);
    baseIntentBuilder.setIntent(intent, null);
    baseIntentBuilder.mComponent = new ComponentName(
        "com.lorletix.vrshell",
        "com.lorletix.vrshell.AUINotificationReceiver");
    baseIntentBuilder.mFlags |= 8L;

    return PendingIntent.getBroadcast(
        context,
        requestCode,
        baseIntentBuilder.build(context),
        BaseIntentBuilder.toPendingFlags(baseIntentBuilder,
            PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Setters return (T) this with an unchecked cast, so T must be the concrete subclass itself;
   * otherwise the cast fails where the returned value is used.
   */
  public abstract T getThis();

  /**
   * Manipulate actual built notification object.
   *
   * @param replacer Consumer that feeds into show() to handle notification
   */
  public abstract void toBuilderImpl(Notification.Builder builder, final Consumer<Notification.Builder> replacer);

  /**
   * Build UI for notification, and then have consumer consume generated builder.
   *
   * @param replacer
   * Consumer of the finalized build
   */
  public final void toBuilder(final Consumer<Notification.Builder> replacer) {
    // The extender collects values for the VR shell. Most values are written twice: onto the
    // extender and as builder extras under the EXTRA_ keys.
    final OculusRemoteNotificationExtender extender =
        new OculusRemoteNotificationExtender(0);
    Notification.Builder b = new Notification.Builder(mContext, CHANNEL);

    // Mandatory fields
    if (!TextUtils.isEmpty(mTitle)) {
      b.setContentTitle(mTitle);
      b.setTicker(mTitle);
    }

    if (!TextUtils.isEmpty(mMessage)) {
      // The full message goes into BigTextStyle for the expanded view and into the content text
      // for the collapsed view.
      b.setStyle(new Notification.BigTextStyle().bigText(mMessage));
      b.setContentText(mMessage);
    }

    // Default required fields
    if (mWantsToast) {
      extender.mWantsToast = true;
      // This only raises priority; without a toast the builder default stays. On Android 8 and
      // later the channel importance, always high here, governs how the system shows the
      // notification.
      b.setPriority(Notification.PRIORITY_HIGH);
    }

    if (mWantsFeed) {
      extender.mWantsFeed = true;
      // The feed and auto-group flags are always written, true or false, so a reader never finds
      // them missing.
      b.getExtras().putBoolean(EXTRA_VRSHELL_AUI_PERSIST, true);
    } else {
      extender.mWantsFeed = false;
      b.getExtras().putBoolean(EXTRA_VRSHELL_AUI_PERSIST, false);
    }

    if (mWantsAutoGroup) {
      b.getExtras().putBoolean(EXTRA_CAN_AUTO_GROUP, true);
    } else {
      b.getExtras().putBoolean(EXTRA_CAN_AUTO_GROUP, false);
    }

    // Add ranking score if we have one
    if (mRankingScore != null) {
      // A null score writes no key; any Integer value, including 0, is written.
      b.getExtras().putInt(EXTRA_RANKING_SCORE, mRankingScore);
    }

    // Optional fields
    if (mWantsSound) {
      extender.mWantsSound = true;
    } else {
      extender.mWantsSound = false;
      // Sound is expressed only negatively. With mWantsSound true no prevent_sound key is written,
      // rather than a false one.
      b.getExtras().putBoolean(EXTRA_PREVENT_SOUND, true);
    }

    if (mSoundLoop != null) {
      extender.mSoundLoop = mSoundLoop;
      b.getExtras().putString(EXTRA_SOUND_LOOP_KEY, mSoundLoop.name());
    }

    // 0 means no custom sound; Android never assigns 0 as a resource id.
    if (mSoundResource != 0) {
      extender.mCustomSoundResource = mSoundResource;
      b.getExtras().putInt(EXTRA_CUSTOM_SOUND_RESOURCE_ID, mSoundResource);
    }

    if (hasValue(mExtraData)) {
      extender.mExtraData = mExtraData;
      b.getExtras().putString(EXTRA_NOTIFICATION_CUSTOM_DATA, mExtraData.toString());
    }

    if (!TextUtils.isEmpty(mNotifType)) {
      extender.mNotificationType = mNotifType;
      b.getExtras().putString(EXTRA_NOTIFICATION_TYPE, mNotifType);
    }

    if (!TextUtils.isEmpty(mNotifCategory)) {
      extender.mNotifCategory = mNotifCategory;
      b.getExtras().putString(EXTRA_NOTIFICATION_CATEGORY, mNotifCategory);
    }

    // 0 means no request id, so a client id of 0 is not forwarded.
    if (mRequestId != 0) {
      extender.mRequestId = mRequestId;
    }

    // Uri.EMPTY is treated like null and sends no override.
    if (hasValue(mOculusButtonOverrideUri)) {
      extender.mOculusButtonOverride = mOculusButtonOverrideUri;
      b.getExtras().putString(EXTRA_OCULUS_BUTTON_OVERRIDE_URI, mOculusButtonOverrideUri.toString());
    }

    if (mRequestingAppInfo != null) {
      // The Pair is untyped: first must be a String and second a Number. Otherwise this throws
      // ClassCastException when the notification is built, not when onBehalfOfApp is called.
      extender.forPackageApp(
          (String) mRequestingAppInfo.first,
          ((Number) mRequestingAppInfo.second).longValue());
    }

    if (mDisplayDuration != null) {
      extender.mDisplayDuration = mDisplayDuration;
      b.getExtras().putString(EXTRA_DISPLAY_DURATION_KEY, mDisplayDuration.name());
    }

    if (mOnShownPendingIntent != null) {
      b.getExtras().putParcelable(EXTRA_ON_SHOWN_PENDING_INTENT, mOnShownPendingIntent);
    }

    // Both the flag and the tracking id are needed; isFirstParty(null) sets the flag but writes
    // neither extra.
    if (mIsFirstParty && mInternalTrackingId != null) {
      b.getExtras().putBoolean(EXTRA_CLIENT_ONLY_KEY, mIsFirstParty);
      b.getExtras()
          .putString(EXTRA_CLIENT_TRACKING_ID, mInternalTrackingId.name());
    }

    // -1 marks no caller icon. A small icon is always set, because Android rejects notifications
    // without one; the extra tells the receiver whether the icon came from the caller.
    if (mSystemIconId != -1) {
      b.setSmallIcon(mSystemIconId);
      b.getExtras().putBoolean(EXTRA_SYSTEM_SMALL_ICON, true);
    } else {
      b.setSmallIcon(R.drawable.vr_notifications_default_small_icon);
      b.getExtras().putBoolean(EXTRA_SYSTEM_SMALL_ICON, false);
    }

    if (mAppBitmap != null) {
      b.setLargeIcon(mAppBitmap);
    }

    // If both a bitmap and an Icon were given, the Icon wins because it is set second.
    if (mAppIcon != null) {
      b.setLargeIcon(mAppIcon);
    }

    // An fbid of 0 counts as absent; NotificationTrackingData keeps 0 when no fbid was given.
    if (mTrackingData != null && mTrackingData.mFbid != 0) {
      extender.mFbid = mTrackingData.mFbid;
      b.getExtras()
          .putString(EXTRA_NOTIFICATION_FBID, String.valueOf(mTrackingData.mFbid));
    }

    if (mTrackingData != null && !TextUtils.isEmpty(mTrackingData.mNdid)) {
      extender.mNdid = mTrackingData.mNdid;
      b.getExtras().putString(EXTRA_NOTIFICATION_NDID, mTrackingData.mNdid);
    }

    if (!TextUtils.isEmpty(mAppNameOverride)) {
      extender.mAppNameOverride = mAppNameOverride;
      b.getExtras().putString("custom_app_attribution_name", mAppNameOverride);
    }

    if (mBodyClickAction != null) {
      b.setContentIntent(mBodyClickAction);
    }

    if (!TextUtils.isEmpty(mActionDisplayType)) {
      extender.mActionDisplayType = mActionDisplayType;
      b.getExtras()
          .putString("oculus_notification_action_display_type", mActionDisplayType);
    }

    for (Notification.Action action : mActions) {
      b.addAction(action);
    }

    for (Person person : mPeople) {
      b.addPerson(person);
    }

    // Pass through to builder
    if (mMediaAttachment != null) {
      extender.mMediaAttachment = mMediaAttachment;
    }

    if (mMediaAttachmentUri != null) {
      extender.mMediaAttachmentUri = mMediaAttachmentUri;
    }

    if (mAppIconUri != null) {
      extender.mAppIconUri = mAppIconUri;
    }

    if (mAvatarUri != null) {
      extender.mAvatarUri = mAvatarUri;
    }


    // This is always passed, so the default -1 reaches the extender when no override was set.
    extender.mSystemIconColorOverride = mSystemIconColorOverride;

    // Keep this last
    b.extend(extender);

    // Without a NotificationManager the method returns before toBuilderImpl. The replacer then
    // never runs and nothing is posted; only a warning is logged.
    NotificationManager nm =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm == null) {
      Logger.w(
          TAG, "Notification manager is could not be returned, can not toast!");
      return;
    }

    // The channel is created before the subclass sees the builder, so a subclass that posts
    // directly finds it already in place.
    ensureChannel(nm);

    // The subclass gets the builder after extend has applied the extender. Whether and when the
    // replacer is called is up to the subclass.
    toBuilderImpl(b, replacer);
  }

  public void onShown(Notification notification) {
  }

  /**
   * Sets the category where the notification resides.
   */
  public T forCategory(String category) {
    this.mNotifCategory = category;
    return (T) this;
  }

  /**
   * Set notification type
   */
  public T ofNotifType(String type) {
    this.mNotifType = type;
    return (T) this;
  }

  public T withTag(String tag) {
    mNotifTag = tag;
    return (T) this;
  }

  /**
   * Set the body click action
   *
   * @param intent intent to use
   */
  public T withBodyClickAction(PendingIntent intent) {
    mBodyClickAction = intent;
    return (T) this;
  }

  /**
   * Add a prebuilt notification action
   *
   * @return T subclass
   */
  public T withAction(Notification.Action action) {
    mActions.add(action);
    return (T) this;
  }

  /**
   * Add a custom notification action by specifying the intent to use
   *
   * @return T subclass
   */
  public T withAction(
      NotificationRawAction action,
      NotificationsProperties props,
      int notifId) {
    // The receiving component is named by the handler. notif_id carries notifId, but the
    // PendingIntent request code is a separate counter value, so the receiver must read the id
    // from the extras.
    final NotificationActionHandler handler = action.mActionHandler;
    final String actionName = handler.mActionName;
    final Intent actionBaseIntent = new Intent(actionName)
        .setPackage(handler.mPackageName)
        .setComponent(new ComponentName(handler.mPackageName, handler.mComponentName))
        .putExtra("notif_properties", props)
        .putExtra("extra_data", action.mExtraData)
        .putExtra("notif_id", notifId);
    buildAction(
        action,
        buildPendingIntent(
            mContext,
            new TypedIntent(actionBaseIntent, IntentType.BROADCAST),
            NotificationIDIncrementers.mNotificationActionIncrementer.incrementAndGet()));
    return (T) this;
  }

  /**
   * Add a destination action for the notification.
   *
   * @return T subclass
   */
  public T withAction(NotificationDestinationAction action, NotificationsProperties props) {
    buildAction(
        action,
        buildDestinationIntent(
            mContext,
            NotificationIDIncrementers.mNotificationActionIncrementer.incrementAndGet(),
            props));
    return (T) this;
  }

  /**
   * Add a dismiss action for the notification.
   *
   * @return T subclass
   */
  public T withAction(NotificationDismissAction action) {
    final Intent dismiss = NotificationActionFactory.getDismissIntent();
    final PendingIntent dismissIntent =
        buildPendingIntent(
            mContext, new TypedIntent(dismiss, IntentType.BROADCAST),
            NotificationIDIncrementers.mNotificationActionIncrementer.incrementAndGet());
    buildAction(action, dismissIntent);
    return (T) this;
  }

  /**
   * Add a deeplink action for the notification.
   *
   * @return T subclass
   */
  public T withAction(NotificationDeeplinkAction action, Uri uri)
      throws UnsupportedEncodingException {
    // Encoding errors from building the deeplink intent propagate to the caller, and no action is
    // added.
    final TypedIntent deeplinkIntent = NotificationDeeplinkLauncher
        .getDeeplinkLaunchIntent(uri);
    buildAction(
        action,
        buildPendingIntent(
            mContext,
            deeplinkIntent,
            NotificationIDIncrementers.mNotificationActionIncrementer.incrementAndGet()));
    return (T) this;
  }

  /**
   * Add in a connection to a media resource.
   *
   * @return T subclass
   */
  public T withMediaAttachment(Bitmap mediaAttachment) {
    mMediaAttachment = mediaAttachment;
    return (T) this;
  }

  /**
   * Add in a media attachment uri.
   *
   * @return T subclass
   */
  public T withMediaAttachmentUri(String mediaAttachmentUri) {
    mMediaAttachmentUri = mediaAttachmentUri;
    return (T) this;
  }

  /**
   * Add app icon uri.
   *
   * @return T subclass
   */
  public T withAppIconUri(String appIconUri) {
    this.mAppIconUri = appIconUri;
    return (T) this;
  }

  /**
   * Set the app icon from a bitmap.
   *
   * @return T subclass
   */
  public T withAppIcon(Bitmap bitmap) {
    mAppBitmap = bitmap;
    return (T) this;
  }

  /**
   * Set the app icon.
   *
   * @return T subclass
   */
  public T withAppIcon(Icon appIcon) {
    mAppIcon = appIcon;
    return (T) this;
  }

  /**
   * Override the displayed app name.
   *
   * @return T subclass
   */
  public T withAppNameOverride(String name) {
    mAppNameOverride = name;
    return (T) this;
  }

  /**
   * Set how long the notification is displayed.
   *
   * @return T subclass
   */
  public T withDisplayDuration(NotificationsDisplayDuration duration) {
    mDisplayDuration = duration;
    return (T) this;
  }

  /**
   * Mark this notification as first party with the given client tracking id.
   *
   * @return T subclass
   */
  public T isFirstParty(ClientTrackingId trackingId) {
    mIsFirstParty = true;
    mInternalTrackingId = trackingId;
    return (T) this;
  }

  /**
   * Set a request ID generated by the client.
   *
   * @return T subclass
   */
  public T withRequestId(long id) {
    mRequestId = id;
    return (T) this;
  }

  /**
   * The sound which will play when this notification occurs.
   */
  public T withCustomSoundResource(int resourceId) {
    mSoundResource = resourceId;
    return (T) this;
  }

  /**
   * The sound which will play when this notification occurs.
   */
  public T withSoundLoop(NotificationsSoundLoop loop) {
    mSoundLoop = loop;
    return (T) this;
  }

  /**
   * When the notification is posted, allow it to not automatically group up with others from the
   * same package.
   *
   * @return T subclass
   */
  public T withNoAutoGroup() {
    mWantsAutoGroup = false;
    return (T) this;
  }

  /**
   * When the notification is posted, allow it to automatically group up with others from the same
   * package.
   *
   * @return T subclass
   */
  public T withAutoGroup() {
    mWantsAutoGroup = true;
    return (T) this;
  }

  /**
   * Override the Oculus button behavior with the given uri.
   */
  public T withOculusButtonOverride(Uri uri) {
    mOculusButtonOverrideUri = uri;
    return (T) this;
  }

  /**
   * Change the action view to look like a specific type of modal.
   *
   * @param displayType as key values matching up to modal properties.
   * @return T subclass
   */
  public T withActionDisplayType(String displayType) {
    mActionDisplayType = displayType;
    return (T) this;
  }

  /**
   * Rank against other AUI notifications
   */
  public T withRankingScore(Integer score) {
    mRankingScore = score;
    return (T) this;
  }

  /**
   * Set the small system notification icon from resource
   *
   * @param resourceId id to be used
   */
  public T withSystemIconResourceId(int resourceId) {
    mSystemIconId = resourceId;
    return (T) this;
  }

  /**
   * Indicate that no system icon resource ID is present. Use in cases
   * when withSystemIconResourceId cannot be used.
   */
  public T withNoSystemIconResourceId() {
    mSystemIconId = -1;
    return (T) this;
  }

  /**
   * Set mandatory title to the notification.
   */
  public T withTitle(String title) {
    mTitle = title;
    return (T) this;
  }

  /**
   * Attach an id to the notification so it can be tracked later on
   */
  public T withId(int id) {
    mId = id;
    return (T) this;
  }

  /**
   * Set mandatory message to the notification
   */
  public T withMessage(String message) {
    mMessage = message;
    return (T) this;
  }

  /**
   * Set optional tracking data to the notification
   */
  public T withRemoteTracking(NotificationTrackingData data) {
    mTrackingData = data;
    return (T) this;
  }

  /**
   * Reference who is actually asking this notification to be generated.
   */
  public T onBehalfOfApp(Pair app) {
    mRequestingAppInfo = app;
    return (T) this;
  }

  /**
   * Mark that this notification should appear in situations that may not want intrusive
   * notifications.
   */
  public T withNoToast() {
    mWantsToast = false;
    return (T) this;
  }

  /**
   * Mark that this notification can toast (make sound, vibrate or pop up).
   */
  public T withToast() {
    mWantsToast = true;
    return (T) this;
  }

  /**
   * Mark that this notification wants a sound.
   */
  public T withSound() {
    mWantsSound = true;
    return (T) this;
  }

  /**
   * Mark that this notification does not want a sound.
   */
  public T withNoSound() {
    mWantsSound = false;
    return (T) this;
  }

  /**
   * Mark that this notification should directly appear and not be slurped into the notification
   * feed.
   */
  public T withNoFeed() {
    mWantsFeed = false;
    return (T) this;
  }

  /**
   * Mark that this notification should be inserted into the notification feed.
   */
  public T withFeed() {
    mWantsFeed = true;
    return (T) this;
  }

  /**
   * Override the system icon color.
   */
  public T withSystemIconColorOverride(int color) {
    mSystemIconColorOverride = color;
    return (T) this;
  }

  /**
   * Mark that this notification has no click action.
   */
  public T withNoClickAction() {
    mWithClickAction = false;
    return (T) this;
  }

  /**
   * Set a pendingintent which receives the on-shown broadcast.
   * @param pendingIntent - pending intent through which we exchange the on-shown broadcast
   * @return T subclass
   */
  public T withOnShownPendingIntent(PendingIntent pendingIntent) {
    mOnShownPendingIntent = pendingIntent;
    return (T) this;
  }

  /**
   * Attach any extra data to the notifications
   * @param data - any extra data in JSON format
   * @return T subclass
   */
  public T attachExtraData(JSONObject data) {
    mExtraData = data;
    return (T) this;
  }

  /**
   * Adds a notification action wrapping the given intent; does nothing if the intent is null.
   */
  private void buildAction(NotificationAction action, PendingIntent intent) {
    // A null PendingIntent drops the action without notice. Actions are appended to mActions and
    // added to the notification in that order.
    if (intent != null) {
      Bundle bundle = ObjectUtils.newBundle();
      // The type and icon name ride along as action extras. The icon resource id is resolved
      // against mContext.
      bundle.putString("quest_notification_action_type", action.getType().name());
      bundle.putString("quest_notification_icon", action.mIcon);
      final Icon actionIcon = Icon.createWithResource(mContext, action.mIconResourceID);
      Notification.Action notificationAction =
          new Notification.Action.Builder(actionIcon, action.mTitle, intent)
              .addExtras(bundle).build();
      withAction(notificationAction); // Add action
    }
  }

  /**
   * Each overload creates a Person carrying only that one property, a uri or an icon.
   */
  public T addPerson(String uri) {
    addPerson(new Person.Builder().setUri(uri).build());
    return (T) this;
  }

  public T addPerson(Icon icon) {
    addPerson(new Person.Builder().setIcon(icon).build());
    return (T) this;
  }

  public T addPerson(Person person) {
    mPeople.add(person);
    return (T) this;
  }

  public final void show() {
    toBuilder(builder -> {
      NotificationManager nm =
          (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm == null) {
        Logger.w(TAG, "Notification manager is could not be returned, can not toast!");
        return;
      }

      Notification n = builder.build();
      // Repeats the channel creation from toBuilder. Creating a channel with an existing id does
      // not add a second channel.
      ensureChannel(nm);

      // An id of 0 means unset, and a fresh id is taken from the shared counter, so each such call
      // posts a new notification. A fixed non-zero id with the same tag replaces the earlier
      // notification instead.
      int notifId = mId;
      if (notifId == 0) {
        notifId = NotificationIDIncrementers.mNotificationIncrementer.incrementAndGet();
      }

      nm.notify(mNotifTag, notifId, n);
    });
  }

  public boolean hasValue(Uri uri) {
    return ((uri != null) && (!Uri.EMPTY.equals(uri)));
  }

  public boolean hasValue(String string) {
    return !TextUtils.isEmpty(string);
  }

  public boolean hasValue(int value) {
    return ObjectUtils.isNonZero(value);
  }

  /**
   * An empty JSONObject counts as no value, so {} sends no custom data.
   */
  public boolean hasValue(JSONObject object) {
    return (object != null && object.length() > 0);
  }

  public boolean hasValue(long value) {
    return ObjectUtils.isNonZero(Long.compare(value, 0L));
  }

  public static class NotificationTrackingData {

    public String mUuid;
    public String mNdid;
    public long mFbid;

    /**
     * Without an fbid, mFbid stays 0, which toBuilder treats as absent.
     */
    public NotificationTrackingData(String ndid, String uuid) {
      this(0L, ndid, uuid);
    }

    /**
     * Empty strings are stored as null and a 0 fbid stays 0. Getters therefore return null or 0
     * for anything missing, never an empty string.
     */
    public NotificationTrackingData(long fbid, String ndid, String uuid) {
      if (!TextUtils.isEmpty(ndid)) {
        mNdid = ndid;
      }
      if (!TextUtils.isEmpty(uuid)) {
        mUuid = uuid;
      }
      if (fbid != 0) {
        mFbid = fbid;
      }
    }

    public long getFbid() {
      return mFbid;
    }

    public String getNdid() {
      return mNdid;
    }

    public String getUuid() {
      return mUuid;
    }

    public static final class Builder {

      public long mFbid;
      public String mNdid;
      public String mUuid;

      public Builder setFbid(long fbid) {
        mFbid = fbid;
        return this;
      }

      public Builder setNdid(String ndid) {
        mNdid = ndid;
        return this;
      }

      public Builder setUuid(String uuid) {
        mUuid = uuid;
        return this;
      }

      /**
       * Fields never set pass as null and 0 and end up absent, just as with the constructor.
       */
      public NotificationTrackingData build() {
        return new NotificationTrackingData(mFbid, mNdid, mUuid);
      }
    }
  }
}
