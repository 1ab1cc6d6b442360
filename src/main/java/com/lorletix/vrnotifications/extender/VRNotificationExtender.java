/*
 * Keeps VR display options (sound, toast, feed, media, icons, request id, colour override) in
 * public fields and moves them to and from a nested Bundle stored under one key in a
 * notification's extras. The reading path is the Notification constructor, which calls init to
 * copy any nested bundle into the fields; the writing path is Notification.Builder.extend, which
 * calls extend to write the current fields back. Callers change fields in between with the chained
 * with/without setters. Zero sound resource and request id, and a colour override of -1, stand for
 * "absent": extend omits them and init keeps its default when they are missing.
 */
package com.lorletix.vrnotifications.extender;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorletix.vrnotifications.util.NotificationsSoundLoop;

/**
 * This class is responsible for extracting extended data from notifications and building up a bundle for patching the
 * Notification builder.
 */
public class VRNotificationExtender implements Notification.Extender {
  /**
   * Log tag for the sound-loop parse error in init.
   */
  public static final String TAG = VRNotificationExtender.class.getSimpleName();

  // Actual bundle key used
  public static final String EXTRA_VR_BUNDLE_EXTENSION = "vr_notifications.extensions";

  /**
   * Keys inside the nested bundle; init and extend must use the same strings or values will not
   * survive a round trip.
   */
  public static final String EXTRA_SOUND_REQUEST_KEY = "has_sound";
  public static final String EXTRA_TOAST_REQUEST_KEY = "is_toast";
  public static final String EXTRA_FEED_REQUEST_KEY = "is_feed";
  public static final String EXTRA_MEDIA_ATTACHMENT_KEY = "media_attachment";
  public static final String EXTRA_MEDIA_ATTACHMENT_URI_KEY = "media_attachment_uri";
  public static final String EXTRA_SOUND_RESOURCE_KEY = "sound_resource_id";
  public static final String EXTRA_SOUND_LOOP_KEY = "sound_loop";
  public static final String EXTRA_APP_ICON_URI_KEY = "app_icon_uri";
  public static final String EXTRA_AVATAR_URI_KEY = "user_avatar_uri";
  public static final String EXTRA_SYSTEM_ICON_COLOR_OVERRIDE_KEY = "system_icon_color_override";
  public static final String EXTRA_REQUEST_ID_KEY = "request_id";
  public static final String EXTRA_APP_NAME_OVERRIDE = "custom_app_attribution_name";

  // Actual content
  public boolean mWantsSound, mWantsToast, mWantsFeed;
  public String mAppNameOverride, mMediaAttachmentUri, mAppIconUri, mAvatarUri;
  /**
   * Null means no loop; stored in the bundle as the enum constant's name.
   */
  public NotificationsSoundLoop mSoundLoop;
  public Bitmap mMediaAttachment;
  /**
   * A sound resource of 0 and a colour override of -1 mean unset and are not written by extend.
   */
  public int mCustomSoundResource, mSystemIconColorOverride;
  /**
   * 0 means unset; extend writes this only when non-zero.
   */
  public long mRequestId;

  /**
   * Fresh extender for building a notification: feed, toast and sound all off, colour override
   * unset.
   */
  public VRNotificationExtender() {
    this.mWantsSound = false;
    this.mWantsToast = false;
    this.mWantsFeed = false;
    this.mSystemIconColorOverride = -1;
  }

  /**
   * Feed starts true here, but if the notification has a VR bundle, init reads the feed flag and a
   * missing key gives false.
   */
  public VRNotificationExtender(final Notification activeNotification) {
    this.mWantsSound = false;
    this.mWantsToast = false;
    this.mWantsFeed = true;
    this.mSystemIconColorOverride = -1;
    init(activeNotification);
  }

  /**
   * Returns null when the notification has no extras, empty extras, or nothing stored as a Bundle
   * under EXTRA_VR_BUNDLE_EXTENSION.
   */
  public static Bundle getVrExtras(final Notification source) {
    final Bundle sourceExtras = source.extras;
    Bundle vrExtras = null;
    if (sourceExtras != null && !sourceExtras.isEmpty()) {
      vrExtras = sourceExtras.getBundle(EXTRA_VR_BUNDLE_EXTENSION);
    }
    return vrExtras;
  }

  private void init(final Notification activeNotification) {
    final Bundle vrExtras = getVrExtras(activeNotification);
    // Without a nested bundle the constructor defaults stay, including mWantsFeed = true.
    if (vrExtras == null) {
      return;
    }

    // If the vrExtras exist, then we need to copy their values over into this extender.
    this.mWantsSound = vrExtras.getBoolean(EXTRA_SOUND_REQUEST_KEY);
    this.mWantsToast = vrExtras.getBoolean(EXTRA_TOAST_REQUEST_KEY);
    // A missing key reads as false, overriding the constructor's true feed default.
    this.mWantsFeed = vrExtras.getBoolean(EXTRA_FEED_REQUEST_KEY);
    // Missing string keys leave these fields null.
    this.mAppNameOverride = vrExtras.getString(EXTRA_APP_NAME_OVERRIDE);
    this.mMediaAttachment = vrExtras.getParcelable(EXTRA_MEDIA_ATTACHMENT_KEY);
    this.mMediaAttachmentUri = vrExtras.getString(EXTRA_MEDIA_ATTACHMENT_URI_KEY);
    this.mAppIconUri = vrExtras.getString(EXTRA_APP_ICON_URI_KEY);
    this.mAvatarUri = vrExtras.getString(EXTRA_AVATAR_URI_KEY);
    // Default -1 matches extend's sentinel, so an omitted override reads back as unset.
    this.mSystemIconColorOverride = vrExtras.getInt(EXTRA_SYSTEM_ICON_COLOR_OVERRIDE_KEY, -1);

    // Note that this data comes in as a string, and we turn it into an enum here
    final String soundLoopName = vrExtras.getString(EXTRA_SOUND_LOOP_KEY);
    if (soundLoopName != null) {
      try {
        // valueOf needs the exact constant name; any other string throws, is logged, and
        // mSoundLoop stays null.
        this.mSoundLoop = NotificationsSoundLoop.valueOf(soundLoopName);
      } catch (final IllegalArgumentException e) {
        Logger.logError(
          TAG,
          "Unable to cast passed sound loop into NotificationsSoundLoop enum",
          e
        );
      }
    }

    // Only overwrite the custom sound resource if we have a valid resource id.
    final int customSoundResourceId = vrExtras.getInt(EXTRA_SOUND_RESOURCE_KEY);
    // getInt also returns 0 for a missing key, so absence and an explicit 0 both keep the field's
    // current value.
    if (customSoundResourceId != 0) {
      this.mCustomSoundResource = customSoundResourceId;
    }

    // Only overwrite the request id if a non-zero one was passed.
    final long requestId = vrExtras.getLong(EXTRA_REQUEST_ID_KEY);
    // Same rule as the sound resource: a missing key reads as 0 and is ignored.
    if (requestId != 0) {
      this.mRequestId = requestId;
    }
  }

  @Override
  public Notification.Builder extend(final Notification.Builder builder) {
    // A new bundle each call, so only the current field values are written.
    final Bundle vrExtras = ObjectUtils.newBundle();

    // Required attributes that can not be omitted.
    vrExtras.putBoolean(EXTRA_SOUND_REQUEST_KEY, this.mWantsSound);
    // The three flags are always written, so a reader sees explicit false rather than relying on
    // init's defaults.
    vrExtras.putBoolean(EXTRA_TOAST_REQUEST_KEY, this.mWantsToast);
    vrExtras.putBoolean(EXTRA_FEED_REQUEST_KEY, this.mWantsFeed);

    // First, check the optional attributes to make sure they're non-zero.
    if (ObjectUtils.isNonZero(this.mCustomSoundResource)) {
      vrExtras.putInt(EXTRA_SOUND_RESOURCE_KEY, this.mCustomSoundResource);
    }
    // 0 is left out; init reads a missing key as 0 again.
    if (this.mRequestId != 0) {
      vrExtras.putLong(EXTRA_REQUEST_ID_KEY, this.mRequestId);
    }
    // Unlike the other strings, an empty name is dropped as well as null, so "" reads back as
    // null.
    if (!TextUtils.isEmpty(mAppNameOverride)) {
      vrExtras.putString(EXTRA_APP_NAME_OVERRIDE, mAppNameOverride);
    }

    // Next, check the optional attributes that can be null.
    if (this.mSoundLoop != null) {
      // Written as name() so init can turn it back with valueOf.
      vrExtras.putString(EXTRA_SOUND_LOOP_KEY, this.mSoundLoop.name());
    }
    if (this.mMediaAttachment != null) {
      vrExtras.putParcelable(EXTRA_MEDIA_ATTACHMENT_KEY, this.mMediaAttachment);
    }
    if (this.mMediaAttachmentUri != null) {
      vrExtras.putString(EXTRA_MEDIA_ATTACHMENT_URI_KEY, this.mMediaAttachmentUri);
    }
    if (this.mAppIconUri != null) {
      vrExtras.putString(EXTRA_APP_ICON_URI_KEY, this.mAppIconUri);
    }
    if (this.mAvatarUri != null) {
      vrExtras.putString(EXTRA_AVATAR_URI_KEY, this.mAvatarUri);
    }
    // -1 is left out; init's getInt default of -1 restores it.
    if (this.mSystemIconColorOverride != -1) {
      vrExtras.putInt(EXTRA_SYSTEM_ICON_COLOR_OVERRIDE_KEY, this.mSystemIconColorOverride);
    }

    Bundle builderExtras = builder.getExtras();
    // Replaces any nested bundle from an earlier extend, so extending twice keeps only the latest
    // values.
    builderExtras.putBundle(EXTRA_VR_BUNDLE_EXTENSION, vrExtras);
    return builder;
  }

  /**
   * Passing 0 means extend will not write a request id.
   */
  public VRNotificationExtender forRequestId(final long requestId) {
    this.mRequestId = requestId;
    return this;
  }

  /**
   * Getters to access the values of this extended notification.
   */
  public String getAppIconUri() {
    return this.mAppIconUri;
  }
  public String getAppNameOverride() {
    return this.mAppNameOverride;
  }
  public String getAvatarUri() {
    return this.mAvatarUri;
  }
  public int getCustomSoundResource() {
    return this.mCustomSoundResource;
  }
  public Bitmap getMediaAttachment() {
    return this.mMediaAttachment;
  }
  public String getMediaAttachmentUri() {
    return this.mMediaAttachmentUri;
  }
  public long getRequestId() {
    return this.mRequestId;
  }
  public NotificationsSoundLoop getSoundLoop() {
    return this.mSoundLoop;
  }
  public int getSystemIconColorOverride() {
    return this.mSystemIconColorOverride;
  }
  /**
   * Same non-zero test extend uses to decide whether to write the resource.
   */
  public boolean hasCustomSoundResource() {
    return ObjectUtils.isNonZero(this.mCustomSoundResource);
  }
  public boolean requestedFeed() {
    return this.mWantsFeed;
  }
  public boolean requestedSound() {
    return this.mWantsSound;
  }
  public boolean requestedToast() {
    return this.mWantsToast;
  }
  /**
   * Returns the same field as requestedSound.
   */
  public boolean wantsSound() {
    return this.mWantsSound;
  }

  /**
   * Setters to modify the values of this extended notification.
   */
  public VRNotificationExtender withAppIconUri(final String appIconUri) {
    this.mAppIconUri = appIconUri;
    return this;
  }
  public VRNotificationExtender withAppNameOverride(final String appNameOverride) {
    this.mAppNameOverride = appNameOverride;
    return this;
  }
  public VRNotificationExtender withAvatarUri(final String avatarUri) {
    this.mAvatarUri = avatarUri;
    return this;
  }
  /**
   * Passing 0 clears the custom sound, since extend then omits it.
   */
  public VRNotificationExtender withCustomSoundResource(final int soundResourceId) {
    this.mCustomSoundResource = soundResourceId;
    return this;
  }
  /**
   * Needed for new extenders, whose feed flag starts false.
   */
  public VRNotificationExtender withFeedItem() {
    this.mWantsFeed = true;
    return this;
  }
  public VRNotificationExtender withMediaAttachment(final Bitmap mediaAttachment) {
    this.mMediaAttachment = mediaAttachment;
    return this;
  }
  public VRNotificationExtender withMediaAttachmentUri(final String mediaAttachmentUri) {
    this.mMediaAttachmentUri = mediaAttachmentUri;
    return this;
  }
  public VRNotificationExtender withNoFeedItem() {
    this.mWantsFeed = false;
    return this;
  }
  public VRNotificationExtender withNoToast() {
    this.mWantsToast = false;
    return this;
  }
  public VRNotificationExtender withSound() {
    this.mWantsSound = true;
    return this;
  }
  public VRNotificationExtender withSoundLoop(final NotificationsSoundLoop soundLoop) {
    this.mSoundLoop = soundLoop;
    return this;
  }
  /**
   * Passing -1 clears the override, since extend then omits it.
   */
  public VRNotificationExtender withSystemIconColorOverride(final int systemIconColorOverride) {
    this.mSystemIconColorOverride = systemIconColorOverride;
    return this;
  }
  public VRNotificationExtender withToast() {
    this.mWantsToast = true;
    return this;
  }
  public VRNotificationExtender withoutSound() {
    this.mWantsSound = false;
    return this;
  }
}
