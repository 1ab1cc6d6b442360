/*
 * Holds a single static set of broadcast action names, built once at class initialization by
 * handing ImmutableSetFactory.createSet a leading name, an array of further names and a count.
 * There are no methods or instance state, so code only reads the shared field.
 */
package app.broadcast.actions;

import java.util.Set;

/**
 * The class cannot be instantiated directly, and its one member is the static field. The array
 * lists 48 action strings before its null slot, matching the count of 48 passed in. With the
 * leading POWER_BUTTON_PRESSED argument, 49 names are given in all. The array's names run in
 * ascending string order, with uppercase segments such as WORLD_CHANGE placed before lowercase
 * ones such as battery_overheat.
 */
public abstract class VrBroadcastActions {
    // The array ends with one slot left empty; the factory gets the number of filled entries.
    public static final Set actions = ImmutableSetFactory.createSet("POWER_BUTTON_PRESSED", new String[]{"action.THIRD_PARTY_PACKAGE_STARTED", "bugreportservice.UPLOAD_REQUEST", "companion.action.WIPE_DATA", "companion.server.LOCALE_UPDATED", "deviceauthservice.NEW_TOKEN_AVAILABLE", "horizon.REMOTE_LAUNCH_APP", "horizon.START_CAST_SERVER", "intent.action.CANCEL_TASKS_BEFORE_SHUTDOWN", "intent.action.CONTROLLER_UPDATE_BEFORE_SHUTDOWN", "intent.action.FOCUS_CHANGED", "intent.action.IMMERSIVE_APP_CHANGED", "intent.action.MOUNT_STATE_CHANGED", "intent.action.OCMS_RUN_CLOUD_BACKUP", "intent.action.OCMS_UPDATE_ALL", "intent.action.OTA_BEFORE_SHUTDOWN", "intent.action.QUERY_TASKS_BEFORE_SHUTDOWN", "intent.action.RC_LOGIN_TEST_USER", "intent.action.RUN_JS_AUTO_UPDATE", "intent.action.SHOULD_OCMS_UPDATE_BEFORE_SHUTDOWN", "intent.action.START_CASTING_FROM_TWILIGHT", "intent.action.STOP_CASTING_FROM_TWILIGHT", "intent.action.TOP_ACTIVITY_CHANGED", "intent.action.WIFI_STATE_LATENCY_MODE_CHANGED", "intent.action.WORLD_CHANGE", "intent.action.battery_overheat", "intent.action.external_temp_overheat_warning", "intent.action.fan_malfunction", "labservice.action.USB_NCM_PERSIST", "notification_proxy.SEND_NOTIFICATION", "notification_proxy.mtp_notification_connect", "notification_proxy.mtp_notification_dismiss", "nux.ota.NUX_OTA_DOWNLOAD_HIGH_PRI_APPS", "nux.ota.NUX_OTA_PROGRESS_UPDATE", "os.cm.REMOTE_THERMAL_SHUTDOWN", "preloader.ALL_INSTALLS_COMPLETE", "preloader.INSTALL_COMPLETE", "spgoservice.UPLOAD_COMPLETE", "systemactivities.LOCAL_STREAM_PRIVACY_CHECK", "vrapi.NOTIFICATION_DISMISS", "vrapi.NOTIFICATION_LARGE_ACTION", "vrbluetooth.intent.USER_ACTION_COMPLETE", "vrbluetooth.intent.quest_quick_pair.USER_ACTION_BUTTON_CLICK_IGNORE", "vrbluetooth.intent.quest_quick_pair.USER_ACTION_BUTTON_CLICK_PAIR", "vrshell.intent.action.NOTIFICATION_WAKE", "vrshell.intent.action.PANEL_SHOT", "vrshell.intent.action.QUEUE_COMMAND", "vrshell.intent.action.SEND_TEST_NOTIF", "vrshell.intent.action.SHELL_ACTION", null}, 48);
}
