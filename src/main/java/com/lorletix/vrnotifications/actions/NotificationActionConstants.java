/*
 * String keys and fixed values shared by the action code: intent action strings and receiver
 * package and component names, key names used to build and parse actions, display type names, and
 * the table that turns a server icon key into a drawable resource id.
 * NotificationActionFactory.getActionIconResourceID reads actionIconResourceMap,
 * NotificationAction.getOverrideType reads OVERRIDE_ACTION_TYPE_KEY, and getDismissIntent combines
 * DISMISS_RECEIVER_ACTION with the dismiss package and component.
 */
package com.lorletix.vrnotifications.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants used to build and parse JSON data, and create {@link NotificationAction} objects.
 */
public class NotificationActionConstants {

    public static final String DESTINATION_RECEIVER_ACTION = "com.lorletix.vrshell.AUI_NOTIFICATION_CTA";
    /**
     * getDismissIntent uses this as the intent action and also sets an explicit package and
     * component, so the broadcast is addressed to that one receiver.
     */
    public static final String DISMISS_RECEIVER_ACTION = "com.lorletix.vrnotifications.intent.action.DISMISS_RECEIVER_ACTION_DOING_NOTHING";
    /**
     * Same string as RAW_ACTION_EXTRA_DATA_KEY below.
     */
    public static final String EXTRA_DATA_KEY = "extra_data";
    // maps server icon keys to drawable resource ids
    public static final Map actionIconResourceMap = new HashMap<String, Integer>() {
        {
            // Double-brace initializer: an anonymous HashMap subclass fills itself here. The
            // DRAWABLE_* keys are declared further down but are compile-time constant strings, so
            // their values are already in place when this runs. Lookup is by exact string, e.g.
            // "R.drawable.chat" gives the id of R.drawable.chat, and a key with no put here makes
            // getActionIconResourceID throw INVALID_ICON. The map is declared raw, so that method
            // casts each value to Number.
            put(NotificationActionConstants.DRAWABLE_INVITE_ACCEPT, R.drawable.invite_accept);
            put(NotificationActionConstants.DRAWABLE_INVITE_CLOSE, R.drawable.invite_close);
            // The key string ends in destination_filled, matching the drawable it maps to rather
            // than the constant's shorter name.
            put(NotificationActionConstants.DRAWABLE_DESTINATION, R.drawable.destination_filled);
            put(NotificationActionConstants.DRAWABLE_FRIENDS_ADD, R.drawable.friends_add);
            put(NotificationActionConstants.DRAWABLE_PHONE_CALL, R.drawable.phone_call);
            put(NotificationActionConstants.DRAWABLE_CHAT, R.drawable.chat);
            put(NotificationActionConstants.DRAWABLE_DISMISS_CALL, R.drawable.dismiss_call);
            put(NotificationActionConstants.DRAWABLE_INFO, R.drawable.info);
            put(NotificationActionConstants.DRAWABLE_PARTY, R.drawable.party);
            put(NotificationActionConstants.DRAWABLE_PLAY, R.drawable.play);
            put(NotificationActionConstants.DRAWABLE_FOLLOW_ACCEPT, R.drawable.follow_accept);
            put(NotificationActionConstants.DRAWABLE_FOLLOW_REJECT, R.drawable.follow_reject);
            put(NotificationActionConstants.DRAWABLE_TRASH, R.drawable.trash);
            put(NotificationActionConstants.DRAWABLE_FRIENDS, R.drawable.friends);
            put(NotificationActionConstants.DRAWABLE_DESTINATION_OUTLINE, R.drawable.destination_outline);
            put(NotificationActionConstants.DRAWABLE_TRAVEL_GO, R.drawable.travel_go);
            put(NotificationActionConstants.DRAWABLE_DOWNLOAD, R.drawable.download);
            put(NotificationActionConstants.DRAWABLE_CHECK, R.drawable.check);
            put(NotificationActionConstants.DRAWABLE_SHARE, R.drawable.share);
        }
    };

    /**
     * Key names for the handler fields a RAW action carries, the same three that
     * NotificationActionHandler stores.
     */
    public static final String PACKAGE_NAME_KEY = "package_name";
    public static final String ACTION_NAME_KEY = "action_name";
    public static final String COMPONENT_NAME_KEY = "component_name";
    /**
     * getOverrideType reads this key from a RAW action's extra data JSON; its value must spell a
     * NotificationActionType constant exactly, including case.
     */
    public static final String OVERRIDE_ACTION_TYPE_KEY = "override_action_type";

    /**
     * Server icon keys; each one is also a key in actionIconResourceMap, so adding an icon needs
     * both a constant here and a put above, or lookups throw INVALID_ICON.
     */
    public static final String DRAWABLE_FOLLOW_ACCEPT = "R.drawable.follow_accept";
    public static final String DRAWABLE_FOLLOW_REJECT = "R.drawable.follow_reject";
    public static final String DRAWABLE_INFO = "R.drawable.info";
    public static final String DRAWABLE_INVITE_ACCEPT = "R.drawable.invite_accept";
    public static final String DRAWABLE_INVITE_CLOSE = "R.drawable.invite_close";
    public static final String DRAWABLE_FRIENDS_ADD = "R.drawable.friends_add";
    public static final String DRAWABLE_DISMISS_CALL = "R.drawable.dismiss_call";
    public static final String DRAWABLE_PHONE_CALL = "R.drawable.phone_call";
    public static final String DRAWABLE_CHAT = "R.drawable.chat";
    public static final String DRAWABLE_PARTY = "R.drawable.party";
    public static final String DRAWABLE_FRIENDS = "R.drawable.friends";
    public static final String DRAWABLE_PLAY = "R.drawable.play";
    public static final String DRAWABLE_TRASH = "R.drawable.trash";
    public static final String DRAWABLE_DOWNLOAD = "R.drawable.download";
    public static final String DRAWABLE_SHARE = "R.drawable.share";
    public static final String DRAWABLE_CHECK = "R.drawable.check";
    public static final String DRAWABLE_DESTINATION = "R.drawable.destination_filled";
    public static final String DRAWABLE_DESTINATION_OUTLINE = "R.drawable.destination_outline";
    public static final String DRAWABLE_TRAVEL_GO = "R.drawable.travel_go";

    public static final String EXTRA_NETWORK_ICON_KEY = "quest_notification_icon";
    public static final String EXTRA_ACTION_TYPE_KEY = "quest_notification_action_type";
    public static final String EXTRA_SEMANTIC_ACTION_KEY = "quest_notification_semantic_action";
    public static final String TRAVEL_SEMANTIC_ACTION = "TRAVEL";
    public static final String CALL_SEMANTIC_ACTION = "JOIN";

    /**
     * The destination receiver lives in the same package as the dismiss receiver, since
     * DESTINATION_ACTION_PACKAGE and DISMISS_ACTION_PACKAGE hold the same string.
     */
    public static final String DESTINATION_ACTION_COMPONENT_NAME = "com.lorletix.vrshell.AUINotificationReceiver";
    public static final String DESTINATION_ACTION_PACKAGE = "com.lorletix.vrshell";
    public static final String DESTINATION_ACTION_EXTRA_CUSTOM_DATA = "extra_custom_data";
    public static final String DISMISS_ACTION_PACKAGE = "com.lorletix.vrshell";
    public static final String DISMISS_ACTION_COMPONENT_NAME = "com.lorletix.vrshell.NotificationDismissActionReceiver";
    public static final String PACKAGE_MINIMUM_VERSION_KEY = "package_minimum_version";
    public static final String ACTION_TYPE_KEY = "action_type";
    public static final String ACTION_HANDLER_KEY = "action_handler";

    public static final String TITLE_KEY = "title";
    public static final String ICON_KEY = "icon";

    public static final String RAW_ACTION_NOTIF_PROPERTIES_KEY = "notif_properties";
    public static final String RAW_ACTION_NOTIF_ID_KEY = "notif_id";
    public static final String RAW_ACTION_EXTRA_DATA_KEY = "extra_data";

    /**
     * Display type names as plain strings; they are separate from the NotificationActionType enum
     * values.
     */
    public static final String ICONABLE = "ICONABLE";
    public static final String ICONABLE_CALL = "ICONABLE_CALL";
    public static final String ICONABLE_PRIMARY = "ICONABLE_PRIMARY";
    public static final String ICONABLE_COLORLESS = "ICONABLE_COLORLESS";
    public static final String TEXT_ONLY = "TEXT_ONLY";
    public static final String CALLING = "CALLING";

    public static final String EXTRA_TEXT_ONLY_ACTION = "text_only_action";

    public static final String NOTIFICATION_ACTION_DISPLAY_TYPE_KEY = "oculus_notification_action_display_type";
    public static final String GUIDING_ACTION_IS_ENABLED = "guiding_action_is_enabled";
    public static final String PRIMARY_GUIDING_ACTION = "primary_guiding_action";
    public static final String LONG_GUIDING_ACTION = "primary_button_long_type";
    public static final String COUNT_DOWN_DURATION_KEY = "count_down_duration";
    public static final String ICON_ACTION = "icon_action";
}
