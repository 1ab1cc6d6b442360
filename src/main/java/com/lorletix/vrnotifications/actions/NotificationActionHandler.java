package com.lorletix.vrnotifications.actions;

/**
 * A class used to define a broadcast call from a {@link NotificationRawAction}.
 */
public final class NotificationActionHandler {
    /**
     * Target of the broadcast fired by a NotificationRawAction. Nothing is validated here;
     * NotificationActionFactory.getRawAction rejects empty values before it builds one. The fields
     * are public and can still be changed afterwards.
     */
    public String mActionName;
    public String mComponentName;
    public String mPackageName;

    /**
     * Constructor.
     *
     * @param actionName    the name of the action (used for execution)
     * @param componentName the component to execute
     * @param packageName   the package name of the package to launch
     */
    public NotificationActionHandler(
            String actionName,
            String componentName,
            String packageName
    ) {
        mActionName = actionName;
        mComponentName = componentName;
        mPackageName = packageName;
    }

    public String getActionName() {
        return mActionName;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
