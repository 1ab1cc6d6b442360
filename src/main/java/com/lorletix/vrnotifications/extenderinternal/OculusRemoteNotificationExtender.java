package com.lorletix.vrnotifications.extenderinternal;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import android.app.Notification;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.lorletix.vrnotifications.extender.VRNotificationExtender;
import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines notification extension for Oculus-specific attributes.
 */
public class OculusRemoteNotificationExtender extends VRNotificationExtender {

    public static final String TAG = "OculusRemoteNotificationExtender";

    // Key of the nested bundle holding the values below
    public static final String EXTRA_VR_BUNDLE_EXTENSION =
            "vr_notifications.network_extensions";

    // Various keys that map these notification attributes in the map bundle
    public static final String EXTRA_NOTIFICATION_CATEGORY_KEY =
            "remote_notification_category";
    public static final String EXTRA_NOTIFICATION_TYPE_KEY =
            "remote_notification_type";
    public static final String EXTRA_NOTIFICATION_FBID_KEY =
            "remote_notification_fbid";
    public static final String EXTRA_NOTIFICATION_NDID_KEY =
            "remote_notification_ndid";
    public static final String EXTRA_NOTIFICATION_EXTRA_DATA_KEY =
            "remote_extra_data";
    public static final String EXTRA_OCULUS_BUTTON_OVERRIDE =
            "remote_oculus_button_override_uri";
    public static final String EXTRA_DISPLAY_DURATION_KEY =
            "aui_notif_duration";

    // The requesting app is stored as a JSON string under its own key:
    // { "package": STRING_HERE, "appid": LONG_HERE }
    public static final String REMOTE_REQUEST_ON_BEHALF = "remote_request_on_behalf";
    public static final String PACKAGE_SUB_KEY = "package";
    public static final String APP_ID_SUB_KEY = "appid";

    // Notification characteristics
    public String mNotifCategory;
    public String mNotificationType;
    public String mNdid;
    /**
     * 0 means unset; see the constructor and extend().
     */
    public long mFbid;

    /**
     * Null when absent, or when the stored string failed to parse as JSON.
     */
    public JSONObject mExtraData;
    public Uri mOculusButtonOverride;
    public String mActionDisplayType;

    // Optional attribution for requests made on behalf of another app
    public Pair mRequestingApp;
    public NotificationsDisplayDuration mDisplayDuration;

    /**
     * Constructs a {@link OculusRemoteNotificationExtender} with the specified notification.
     *
     * @param notif notification with extension data
     */
    public OculusRemoteNotificationExtender(Notification notif) {
        // Reads only the nested bundle stored under EXTRA_VR_BUNDLE_EXTENSION. If the notification
        // has no extras, or that bundle is missing or empty, construction stops here. Every field
        // then keeps its default of null or 0, so even the type stays null.
        super(notif);

        if (notif.extras == null || notif.extras.isEmpty()) {
            return;
        }

        Bundle networkBundle = notif.extras.getBundle(EXTRA_VR_BUNDLE_EXTENSION);
        if (networkBundle == null || networkBundle.isEmpty()) {
            return;
        }

        // Notification Category field
        String notifCategory = networkBundle.getString(EXTRA_NOTIFICATION_CATEGORY_KEY);
        if (!TextUtils.isEmpty(notifCategory)) {
            mNotifCategory = notifCategory;
        }

        // Notification Type field
        String notifType = networkBundle.getString(EXTRA_NOTIFICATION_TYPE_KEY);
        // A present nested bundle always yields a non-empty type. A missing or empty value becomes
        // "UNKNOWN", and extend() later writes that back as a real value.
        mNotificationType = TextUtils.isEmpty(notifType) ? "UNKNOWN" : notifType;

        // FBID field
        long fbidVal = networkBundle.getLong(EXTRA_NOTIFICATION_FBID_KEY);
        // Bundle.getLong returns 0 for a missing key, so 0 also means "not set". An fbid of 0 is
        // never kept and never written by extend().
        if (fbidVal != 0L) {
            mFbid = fbidVal;
        }

        // NDID field
        String ndidVal = networkBundle.getString(EXTRA_NOTIFICATION_NDID_KEY);
        if (!TextUtils.isEmpty(ndidVal)) {
            mNdid = ndidVal;
        }

        // Override URI field
        String override = networkBundle.getString(EXTRA_OCULUS_BUTTON_OVERRIDE);
        if (!TextUtils.isEmpty(override)) {
            mOculusButtonOverride = Uri.parse(override);
        }

        // Action Display Type field
        String actionDisplayType =
                networkBundle.getString("oculus_notification_action_display_type");
        // This key is a literal rather than a constant. extend() writes the same literal, so both
        // places must change together.
        if (!TextUtils.isEmpty(actionDisplayType)) {
            mActionDisplayType = actionDisplayType;
        }

        // Extra data string
        String extraDataStr = networkBundle.getString(EXTRA_NOTIFICATION_EXTRA_DATA_KEY);
        // A malformed string is logged and dropped, which leaves mExtraData null. extend() then
        // omits the key rather than writing the bad text back.
        if (!TextUtils.isEmpty(extraDataStr)) {
            try {
                mExtraData = new JSONObject(extraDataStr);
            } catch (JSONException e) {
                Logger
                    .logFormatted(TAG, "Unable to parse extraData %s into json",
                            ObjectUtils.argsOf(extraDataStr, e, 2));
            }
        }

        // If provided, the package and app id this request was made on behalf of
        String requestingAppJson = networkBundle.getString(
                OculusRemoteNotificationExtender.REMOTE_REQUEST_ON_BEHALF);
        if (!TextUtils.isEmpty(requestingAppJson)) {
            try {
                // Both "package" and "appid" are required. If either is missing or the JSON is
                // malformed, getString or getLong throws and mRequestingApp stays null. Example:
                // {"package":"com.example.app","appid":123} becomes Pair("com.example.app", 123L).
                JSONObject pkgJson = new JSONObject(requestingAppJson);
                String pkg = pkgJson.getString(OculusRemoteNotificationExtender.PACKAGE_SUB_KEY);
                Long appId = pkgJson.getLong(OculusRemoteNotificationExtender.APP_ID_SUB_KEY);
                mRequestingApp = new Pair(pkg, appId);
            } catch (JSONException e) {
                Logger
                    .logFormatted(TAG, "Unable to parse launchDestination %s into json",
                            ObjectUtils.argsOf(requestingAppJson, e, 2));
            }
        }

        // Display duration field
        String duration = networkBundle.getString(EXTRA_DISPLAY_DURATION_KEY);
        // Only null is skipped, so an empty string reaches valueOf, throws
        // IllegalArgumentException and is logged. valueOf needs the exact enum constant name.
        // extend() writes name(), so a value this class wrote always parses back.
        if (duration != null) {
            try {
                mDisplayDuration = NotificationsDisplayDuration.valueOf(duration);
            } catch (IllegalArgumentException e) {
                Logger
                    .logFormatted(TAG, "Unable to cast display duration (%s) into NotificationsDisplayDuration enum",
                            ObjectUtils.argsOf(duration, e, 2));
            }
        }
    }

    /**
     * Starts with every field unset. Values come from the with... setters before extend() is
     * called.
     */
    public OculusRemoteNotificationExtender() {}

    public OculusRemoteNotificationExtender(int unused) {}

    /**
     * Apply the extensions present in this object to a notification builder.
     */
    @Override
    public Notification.Builder extend(Notification.Builder builder) {
        // A new nested bundle is built on every call and replaces any existing one under
        // EXTRA_VR_BUNDLE_EXTENSION, so keys this class does not model are dropped from the
        // builder.
        super.extend(builder);
        Bundle notifNetworkBundle = ObjectUtils.newBundle();

        // Empty strings are skipped here, matching the constructor, which ignores empty values on
        // read.
        if (!TextUtils.isEmpty(mNotificationType)) {
            notifNetworkBundle.putString(EXTRA_NOTIFICATION_TYPE_KEY, mNotificationType);
        }

        if (!TextUtils.isEmpty(mNotifCategory)) {
            notifNetworkBundle.putString(EXTRA_NOTIFICATION_CATEGORY_KEY, mNotifCategory);
        }

        if (mFbid != 0L) {
            notifNetworkBundle.putLong(EXTRA_NOTIFICATION_FBID_KEY, mFbid);
        }

        if(!TextUtils.isEmpty(mNdid)) {
            notifNetworkBundle.putString(EXTRA_NOTIFICATION_NDID_KEY, mNdid);
        }

        if (mExtraData != null) {
            notifNetworkBundle.putString(EXTRA_NOTIFICATION_EXTRA_DATA_KEY, mExtraData.toString());
        }

        if (mOculusButtonOverride != null) {
            notifNetworkBundle.putString(EXTRA_OCULUS_BUTTON_OVERRIDE,
                    mOculusButtonOverride.toString());
        }

        // Only null is skipped here, so an empty action display type is written but reads back as
        // null.
        if (mActionDisplayType != null) {
            notifNetworkBundle.putString("oculus_notification_action_display_type",
                    mActionDisplayType);
        }

        if (mRequestingApp != null) {
            // Written in the same {"package": ..., "appid": ...} shape that the constructor
            // parses. If a put fails, the partial object is still stored. The constructor then
            // cannot read it back and leaves mRequestingApp null.
            JSONObject packageJson = ObjectUtils.newJSONObject();
            try {
                packageJson.put(OculusRemoteNotificationExtender.PACKAGE_SUB_KEY,
                        mRequestingApp.first);
                packageJson.put(OculusRemoteNotificationExtender.APP_ID_SUB_KEY,
                        mRequestingApp.second);
            } catch (JSONException e) {
                Logger.logException(TAG, "Unable to place requesting package data into json bundle", e);
            }
            notifNetworkBundle.putString(REMOTE_REQUEST_ON_BEHALF, packageJson.toString());
        }

        if (mDisplayDuration != null) {
            notifNetworkBundle.putString(EXTRA_DISPLAY_DURATION_KEY, mDisplayDuration.name());
        }

        // Attach our bundle to the builder's extras
        Bundle notifExtras = builder.getExtras();
        notifExtras.putBundle(EXTRA_VR_BUNDLE_EXTENSION, notifNetworkBundle);

        return builder;
    }

    /**
     * Fluidly sets notification type.
     * @param notifType Notification type
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender ofType(String notifType) {
        mNotificationType = notifType;
        return this;
    }

    /**
     * Gets the notification type.
     * @return Notification type (could be null).
     */
    public String getType() {
        // Null only when built without a nested bundle or explicitly set to null. A notification
        // read with the nested bundle always gives a non-empty value.
        return mNotificationType;
    }

    /**
     * Fluidly sets notification category.
     * @param notifCategory Notification category
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender withCategory(String notifCategory) {
        mNotifCategory = notifCategory;
        return this;
    }

    /**
     * Gets the notification category.
     * @return Notification category (could be null).
     */
    public String getCategory() {
        return mNotifCategory;
    }

    /**
     * Fluidly sets fbid.
     * @param fbid fbid itself
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender withFbid(long fbid) {
        // Passing 0 makes extend() leave the fbid key out entirely.
        mFbid = fbid;
        return this;
    }

    /**
     * Gets the fbid.
     * @return fbid, 0 if not set.
     */
    public long getFbid() {
        return mFbid;
    }

    /**
     * Fluidly sets ndid.
     * @param ndid ndid itself
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender withNdid(String ndid) {
        mNdid = ndid;
        return this;
    }

    /**
     * Gets the ndid.
     * @return ndid (could be null).
     */
    public String getNdid() {
        return mNdid;
    }

    /**
     * Fluidly sets the oculus button override.
     * @param override uri data for the button override.
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender withOculusButtonOverride(Uri override) {
        mOculusButtonOverride = override;
        return this;
    }

    /**
     * Gets the override URI, if defined.
     * @return Override URI (could be null).
     */
    public Uri getOculusButtonOverride() {
        return mOculusButtonOverride;
    }

    public OculusRemoteNotificationExtender withActionDisplayType(String actionDisplayType) {
        mActionDisplayType = actionDisplayType;
        return this;
    }

    public String getActionDisplayType() {
        return mActionDisplayType;
    }

    /**
     * Fluidly sets the notification's extra data.
     * @param jsonObj JSON object holding notification extra data.
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender withExtraData(JSONObject jsonObj) {
        mExtraData = jsonObj;
        return this;
    }

    /**
     * Gets the extra data JSON object. If not defined, returns null.
     * @return The JSONObject, null if not set.
     */
    public JSONObject getExtraData() {
        return mExtraData;
    }

    /**
     * Fluidly adds a requesting package to the notification.
     * @param packageId package identifier
     * @param appId application id
     * @return {@link OculusRemoteNotificationExtender}
     */
    public OculusRemoteNotificationExtender forPackageApp(String packageId, long appId) {
        // The long is boxed to Long, the same type the constructor stores, so the pair's second
        // element is a Long on both paths.
        mRequestingApp = new Pair(packageId, appId);
        return this;
    }

    /*
     * Returns the requesting package and app id from the extender.
     * @return A pair containing the package ID string and application ID long.
     */
    public Pair getRequestingApp() {
        return mRequestingApp;
    }

    public OculusRemoteNotificationExtender withDisplayDuration(NotificationsDisplayDuration duration) {
        mDisplayDuration = duration;
        return this;
    }

    public NotificationsDisplayDuration getDisplayDuration() {
        return mDisplayDuration;
    }

}
