/*
 * Base type for a notification action: it holds a display title, a drawable resource id and an
 * optional server icon key, and each subclass reports its own type through getTypeByClass. getType
 * returns that type unless the action is RAW and its extra data JSON names a valid
 * NotificationActionType under OVERRIDE_ACTION_TYPE_KEY, in which case the named constant wins.
 */
package com.lorletix.vrnotifications.actions;

import app.broadcast.actions.Logger;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationAction {
    public static final String TAG = "NotificationAction";
    public int mIconResourceID;
    public String mIcon;
    public String mTitle;

    public NotificationAction(String title, int iconResourceID, String icon) {
        mTitle = title;
        mIconResourceID = iconResourceID;
        mIcon = icon;
    }

    public NotificationAction(String title, int iconResourceID) {
        mTitle = title;
        mIconResourceID = iconResourceID;
        mIcon = null;
    }

    public abstract NotificationActionType getTypeByClass();

    /**
     * The base returns null, so getOverrideType finds no extras unless a subclass overrides this.
     */
    public String getExtraData() {
        return null;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getIconResourceID() {
        return mIconResourceID;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Extras are re-parsed on each call, e.g. a RAW action with extras
     * {"override_action_type":"DISMISS"} reports DISMISS, while the same extras on a DESTINATION
     * action are ignored.
     */
    public NotificationActionType getType() {
        NotificationActionType overrideType = getOverrideType();
        return overrideType == null ? getTypeByClass() : overrideType;
    }

    /**
     * Returns null for a non-RAW type, null or empty extras, a missing or empty key, malformed
     * JSON, or a name that valueOf does not match exactly; the last two are logged.
     */
    private NotificationActionType getOverrideType() {
        // only raw actions get overrides
        if (getTypeByClass().equals(NotificationActionType.RAW)) {
            String noteExtras = getExtraData();
            if(!TextUtils.isEmpty(noteExtras)) {
                try {
                    JSONObject jsonExtras = new JSONObject(noteExtras);
                    String overrideType = jsonExtras.optString(NotificationActionConstants.OVERRIDE_ACTION_TYPE_KEY);
                    if (!TextUtils.isEmpty(overrideType)) {
                        try {
                            return NotificationActionType.valueOf(overrideType);
                        } catch (IllegalArgumentException ex) {
                            Logger.logError(TAG, "Illegal override action type", ex);
                        }
                    }
                } catch (JSONException ex) {
                    Logger.logError(TAG,"Unable to parse JSON for extra data", ex);
                }
            }
        }
        return null;
    }
}
