/*
 * Immutable description of one notification action, filled in through the nested Builder and
 * turned into a concrete NotificationAction by createAction. build() checks that a title and a
 * type are set and, for RAW, the four handler fields; the constructor repeats the title and type
 * null checks. createAction maps the server icon key to a drawable id first, then dispatches on
 * the type to the matching NotificationActionFactory method, which applies its own title, icon
 * and, for RAW, installed-version checks and may throw NotificationActionInvalidException.
 */
package com.lorletix.vrnotifications.actions;

import android.content.Context;

import java.util.Objects;

/**
 * Object that defines how to build a NotificationAction
 */
public final class NotificationActionData {
    public final String mActionName;
    public final NotificationActionType mActionType;
    public final String mComponentName;
    public final String mPackageName;
    public final String mPackageMinimumVersion;
    public final String mExtraData;
    public final String mTitle;
    public final String mServerIconKey;
    /**
     * Boxed so an unset value stays null; createAction treats null as false.
     */
    public final Boolean mIsTextOnly;

    /**
     * Package-private, so outside code obtains instances through Builder.build(); requireNonNull
     * repeats build()'s checks for callers in this package that pass a builder directly.
     */
    NotificationActionData(
            Builder builder
    ) {
        mTitle = Objects.requireNonNull(builder.mTitle);
        mServerIconKey = builder.mServerIconKey;
        mActionType = Objects.requireNonNull(builder.mActionType);
        mActionName = builder.mActionName;
        mComponentName = builder.mComponentName;
        mPackageName = builder.mPackageName;
        mPackageMinimumVersion = builder.mPackageMinimumVersion;
        mExtraData = builder.mExtraData;
        mIsTextOnly = builder.mIsTextOnly;
    }

    /**
     * The icon lookup runs before the switch, so a null or unmapped server icon key throws
     * INVALID_ICON whatever the type. E.g. key "R.drawable.chat" with type DESTINATION yields
     * getDestinationAction(title, the chat drawable id, "R.drawable.chat").
     */
    public NotificationAction createAction(Context context) throws NotificationActionInvalidException {
        int iconResourceID = NotificationActionFactory.getActionIconResourceID(mServerIconKey);
        switch (mActionType) {
            case DISMISS:
                return NotificationActionFactory.getDismissAction(mTitle, iconResourceID, mServerIconKey);
            case RAW:
                return NotificationActionFactory.getRawAction(
                    context,
                    mTitle,
                    iconResourceID,
                    mServerIconKey,
                    mActionName,
                    mComponentName,
                    mPackageName,
                    mPackageMinimumVersion,
                    mExtraData,
                    mIsTextOnly != null ? mIsTextOnly : false
                );
            case DESTINATION:
                return NotificationActionFactory.getDestinationAction(mTitle, iconResourceID, mServerIconKey);
            case DEEPLINK:
                return NotificationActionFactory.getDeeplinkAction(mTitle, iconResourceID, mServerIconKey);
            // Reached only for an enum constant not handled above, since the constructor rules out
            // a null type; the reason reported is INVALID_ICON.
            default:
                throw new NotificationActionInvalidException(
                    NotificationActionInvalidException.Reason.INVALID_ICON,
                    "Unknown action type: " + mActionType
                );
        }
    }

    public String getActionName() {
        return mActionName;
    }
    public NotificationActionType getActionType() {
        return mActionType;
    }
    public String getComponentName() {
        return mComponentName;
    }
    public String getExtraData() {
        return mExtraData;
    }
    public Boolean getIsTextOnly() {
        return mIsTextOnly;
    }
    public String getPackageMinimumVersion() {
        return mPackageMinimumVersion;
    }
    public String getPackageName() {
        return mPackageName;
    }
    public String getServerIconKey() {
        return mServerIconKey;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Builder for NotificationActionData objects
     */
    public static class Builder {
        /**
         * Public fields with chaining setters; nothing is validated until build().
         */
        public String mActionName;
        public NotificationActionType mActionType;
        public String mComponentName;
        public String mExtraData;
        public Boolean mIsTextOnly;
        public String mPackageMinimumVersion;
        public String mPackageName;
        public String mServerIconKey;
        public String mTitle;

        /**
         * A missing required field throws NullPointerException, not
         * NotificationActionInvalidException; emptiness is not checked here, so an empty title
         * passes build() and fails later in the factory with MISSING_TITLE.
         */
        public NotificationActionData build() {
            if (mTitle == null) {
                throw new NullPointerException("Title is required for all action types");
            }

            if (mActionType == null) {
                throw new NullPointerException("Action type is required");
            }

            // Only RAW needs handler fields, e.g. a DISMISS builder with just a title and a type
            // builds, while a RAW builder lacking the package minimum version throws. Extra data,
            // the text-only flag and the server icon key stay optional here for every type.
            if (
                mActionType == NotificationActionType.RAW &&
                (
                    mActionName == null ||
                    mComponentName == null ||
                    mPackageName == null ||
                    mPackageMinimumVersion == null
                )
            ) {
                throw new NullPointerException("Action name, component name, package name, and package minimum version are required for RAW actions");
            }

            // The constructor copies each field, so later setter calls on this builder do not
            // change the built object.
            return new NotificationActionData(this);
        }

        public Builder setActionName(String actionName) {
            mActionName = actionName;
            return this;
        }

        public Builder setActionType(NotificationActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setExtraData(String extraData) {
            mExtraData = extraData;
            return this;
        }

        public Builder setIsTextOnly(Boolean isTextOnly) {
            mIsTextOnly = isTextOnly;
            return this;
        }

        public Builder setPackageMinimumVersion(String packageMinimumVersion) {
            mPackageMinimumVersion = packageMinimumVersion;
            return this;
        }

        public Builder setPackageName(String packageName) {
            mPackageName = packageName;
            return this;
        }

        public Builder setServerIconKey(String serverIconKey) {
            mServerIconKey = serverIconKey;
            return this;
        }

        /**
         * Required: build() throws if this is still null.
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }
    }
}
