package com.lorletix.vrnotifications.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Creates instances of {@link NotificationAction} objects.
 */

public final class NotificationActionFactory {
    /**
     * Returns a negative number, zero or a positive number, like compareTo. Dot-separated tokens
     * are compared as integers, so "2.10" is newer than "2.9": the result is 10 - 9 = 1. When one
     * holds the other's tokens and more, it is the newer: "1.2" is older than "1.2.1". A null or
     * empty string on either side compares as equal; a token that is not a number throws
     * NumberFormatException.
     */
    public static int compareVersionStrings(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0;
        }

        // split() takes a regex, so the dot is escaped; an unescaped "." would match every
        // character.
        String[] tokens1 = version1.split("\\.");
        String[] tokens2 = version2.split("\\.");

        // Compare common prefix
        int commonPrefixLen = Math.min(tokens1.length, tokens2.length);
        for (int i = 0; i < commonPrefixLen; i++) {
            String token1 = tokens1[i];
            String token2 = tokens2[i];
            if (!token1.equals(token2)) {
                return Integer.parseInt(token1) - Integer.parseInt(token2);
            }
        }
        return tokens1.length - tokens2.length;
    }

    public static int getActionIconResourceID(String serverIconKey) throws NotificationActionInvalidException
    {
        // Checked apart from the lookup so a null key gets its own message.
        if (serverIconKey == null) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.INVALID_ICON, "null icon");
        }

        // The map is raw, so get() returns Object and needs the cast.
        Number iconResourceID = (Number) NotificationActionConstants.actionIconResourceMap.get(serverIconKey);
        if (iconResourceID == null) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.INVALID_ICON, "resource id lookup failed, icon: " + serverIconKey);
        }
        return iconResourceID.intValue();
    }

    /**
     * Returns a new Dismiss action
     *
     * @param title    the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     * @param icon (Optional) the server icon key used to define iconResourceID
     */
    public static NotificationDismissAction getDismissAction(String title,
                                                             int iconResourceID, String icon) throws NotificationActionInvalidException {
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(title)) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.MISSING_TITLE, "dismiss action title is missing");
        }
        // Zero and negative ids are rejected; valid ids come from actionIconResourceMap.
        if (iconResourceID <= 0) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.INVALID_ICON, "Dismiss action icon resource id is invalid: " + iconResourceID + ", icon: " + icon);
        }
        return new NotificationDismissAction(title, iconResourceID, icon);
    }

    /**
     * Returns a new Dismiss action
     *
     * @param title    the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     */
    public static NotificationDismissAction getDismissAction(
        String title, int iconResourceID
    ) throws NotificationActionInvalidException {
        return getDismissAction(title, iconResourceID, null);
    }

    /**
     * Returns the corresponding broadcast Intent for a Dismiss action
     */
    public static Intent getDismissIntent() {
        // Setting both package and component limits delivery to that one receiver.
        return new Intent(NotificationActionConstants.DISMISS_RECEIVER_ACTION)
                .setPackage(NotificationActionConstants.DISMISS_ACTION_PACKAGE)
                .setComponent(
                    new ComponentName(
                        NotificationActionConstants.DISMISS_ACTION_PACKAGE,
                        NotificationActionConstants.DISMISS_ACTION_COMPONENT_NAME
                    )
                );
    }

    /**
     * Returns a new Destination action
     *
     * @param title         the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     * @param icon          (Optional) the server icon key used to define iconResourceID
     */
    public static NotificationDestinationAction getDestinationAction(
        String title, int iconResourceID, String icon
    ) throws NotificationActionInvalidException {
        if (TextUtils.isEmpty(title)) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.MISSING_TITLE, "destination action title is missing");
        }
        if (iconResourceID <= 0) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.INVALID_ICON, "destination action icon resource id is invalid: " + iconResourceID + ", icon: " + icon);
        }
        return new NotificationDestinationAction(title, iconResourceID, icon);
    }

    /**
     * Returns a new Destination action
     *
     * @param title         the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     */
    public static NotificationDestinationAction getDestinationAction(
        String title, int iconResourceID
    ) throws NotificationActionInvalidException {
        return getDestinationAction(title, iconResourceID, null);
    }

    /**
     * Returns a new Deeplink Action
     *
     * @param title         the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     * @param icon          (Optional) the server icon key used to define iconResourceID
     */
    public static NotificationDeeplinkAction getDeeplinkAction(
        String title, int iconResourceID, String icon
    ) throws NotificationActionInvalidException {
        if (TextUtils.isEmpty(title)) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.MISSING_TITLE, "deeplink action title is missing");
        }
        if (iconResourceID <= 0) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.INVALID_ICON, "deeplink action icon resource id is invalid: " + iconResourceID + ", icon: " + icon);
        }
        return new NotificationDeeplinkAction(title, iconResourceID, icon);
    }

    /**
     * Returns a new Deeplink Action
     *
     * @param title         the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     */
    public static NotificationDeeplinkAction getDeeplinkAction(
        String title, int iconResourceID
    ) throws NotificationActionInvalidException {
        return getDeeplinkAction(title, iconResourceID, null);
    }

    /**
     * Returns a new Raw Action
     *
     * @param title          the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     * @param actionName     the name of the action (used for execution)
     * @param componentName  the component to execute
     * @param packageName    the package name of the package to launch
     * @param isTextOnly     dictates if the notification is processed as text-only
     * @param packageMinimumVersion  the minimum version the package needs to be at for action to be shown
     * @param extraData      (optional) a JSON blob of extra data for the component.
     * @param icon          (Optional) the server icon key used to define iconResourceID
     */
    public static NotificationRawAction getRawAction(
            Context context,
            String title,
            int iconResourceID,
            String icon,
            String actionName,
            String componentName,
            String packageName,
            String packageMinimumVersion,
            String extraData,
            Boolean isTextOnly
    ) throws NotificationActionInvalidException {
        if (TextUtils.isEmpty(title)) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.MISSING_TITLE, "raw action title is missing");
        }
        // Empty strings fail here as well, not only nulls, unlike Builder.build().
        if (TextUtils.isEmpty(actionName) || TextUtils.isEmpty(componentName) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(packageMinimumVersion)) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.MISSING_ACTION_HANDLER_FIELDS, "raw action actionHandler fields is missing, actionName: " + actionName
                + ", componentName: " + componentName
                + ", packageName: " + packageName
                + ", packageMinimumVersion: " + packageMinimumVersion);
        }
        // isTextOnly is unboxed, so it must not be null. Text-only actions skip the icon check.
        if (!isTextOnly && iconResourceID <= 0) {
            throw new NotificationActionInvalidException(NotificationActionInvalidException.Reason.INVALID_ICON, "raw action icon resource id is invalid: " + iconResourceID + ", icon: " + icon);
        }
        try {
            // Used only when there is no PackageManager. With this fallback, any minimum version
            // whose leading token is above zero fails: "1.0" gives 0 - 1 = -1.
            String currentVersionStr = "0.0.0.0.0";
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Throws NameNotFoundException when the package is not installed; the catch below
                // maps that to PACKAGE_VERSION_CHECK_FAILED.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                currentVersionStr = packageInfo.versionName;
            }
            if (compareVersionStrings(currentVersionStr, packageMinimumVersion) < 0) {
                // This exception is not a NameNotFoundException, so it passes the catch unchanged.
                throw new NotificationActionInvalidException(
                    NotificationActionInvalidException.Reason.PACKAGE_VERSION_CHECK_FAILED,
                    "target package: " + packageName + ", minimum version: " + packageMinimumVersion
                    + ", version available: " + currentVersionStr
                );
            }
        } catch (PackageManager.NameNotFoundException e){
            throw new NotificationActionInvalidException(
                NotificationActionInvalidException.Reason.PACKAGE_VERSION_CHECK_FAILED,
                "target package: " + packageName + " is not found"
            );
        } catch (NumberFormatException e) {
            throw new NotificationActionInvalidException(
                NotificationActionInvalidException.Reason.PACKAGE_VERSION_CHECK_FAILED,
                "target package: " + packageName + ", version not comparable: " + e.getMessage()
            );
        }
        // Built only after every check has passed.
        NotificationActionHandler actionHandler = new NotificationActionHandler(actionName, componentName, packageName);
        return new NotificationRawAction(title, iconResourceID, icon, actionHandler, extraData);
    }

    /**
     * Returns a new Raw Action
     *
     * @param title          the display title of the action
     * @param iconResourceID The resource ID of the icon of the action
     * @param actionName     the name of the action (used for execution)
     * @param componentName  the component to execute
     * @param packageName    the package name of the package to launch
     * @param isTextOnly     dictates if the notification is processed as text-only
     * @param packageMinimumVersion  the minimum version the package needs to be at for action to be shown
     * @param extraData      (optional) a JSON blob of extra data for the component.
     */
    public static NotificationRawAction getRawAction(
            Context context,
            String title,
            int iconResourceID, String actionName, String componentName,
            String packageName, String packageMinimumVersion,
            String extraData, Boolean isTextOnly
    ) throws NotificationActionInvalidException {
        // Same as the full overload, with no server icon key.
        return getRawAction(
                context,
                title,
                iconResourceID,
                null,
                actionName,
                componentName,
                packageName,
                packageMinimumVersion,
                extraData,
                isTextOnly
        );
    }

}
