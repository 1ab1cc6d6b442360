package com.lorletix.vrnotifications.notifattributes;

import java.util.HashSet;

/**
 * Sets of notification type strings consulted for toast duration tiers, sound looping and overlay
 * duration. Matching is exact and case-sensitive, so each constant must equal the type string the
 * notification carries, including mixed case such as "oculus_party_update_SetDestination". The
 * "UNKNOWN" default assigned by the extender is in none of these sets. Each set is filled once at
 * class load by a double-brace initializer, an anonymous HashSet subclass.
 */
public class ToastDisplayDurationWhitelist {

    //***************************** START NOTIF TYPE WHITELIST **************************************

    //Incoming call toast
    static public final String INCOMING_CALL_NOTIFICATION_TYPE =
            "oculus_messenger_call_incoming";

    //Silent party invite
    static public final String PARTY_INVITE_SILENT_NOTIFICATION_TYPE =
            "oculus_party_invite_silent";

    //Party invite
    static public final String PARTY_RINGING_INVITE_NOTIFICATION_TYPE =
            "oculus_party_ringing_invite";

    //Party destination
    static public final String PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE =
            "oculus_party_update_SetDestination";

    //Update co-watch
    static public final String PARTY_UPDATE_COWATCH_HOST_LEAVE_SESSION_NOTIFICATION_TYPE =
            "oculus_party_update_HostLeaveCowatch";
    static public final String PARTY_UPDATE_COWATCH_INVITE_NOTIFICATION_TYPE =
            "oculus_party_update_CowatchInvite";
    static public final String PARTY_UPDATE_COWATCH_LEAVE_NOTIFICATION_TYPE =
            "oculus_party_update_LeaveCowatch";
    static public final String PARTY_UPDATE_COWATCH_PRESENTER_LEAVE_NOTIFICATION_TYPE =
            "oculus_party_update_PresenterLeaveCowatch";
    static public final String PARTY_UPDATE_COWATCH_SESSION_ENDED_FOR_VIEWER_NOTIFICATION_TYPE =
            "oculus_party_update_CowatchSessionEndedForViewer";

    //Messenger notifications
    static public final String MESSENGER_NOTIFICATION_TYPE = "oculus_vr_messaging_new_message";
    static public final String COMMUNICATOR_NOTIFICATION_TYPE = "oculus_messaging_new_message";

    //Timer
    static public final String TIMER_NOTIFICATON_TYPE = "oculus_timer";

    //follow request
    static public final String OCULUS_FOLLOW_REQUEST_TYPE = "oculus_follow_request";

    //follow back upsell
    static public final String LOCAL_FOLLOW_BACK_UPSELL_TYPE = "local_follow_back_upsell";

    //follow request reminder
    static public final String OCULUS_FOLLOW_REQUEST_REMINDER_TYPE =
            "oc_pending_follow_request_reminder";

    static public final String OCULUS_APPLICATION_INVITE_TYPE = "oculus_application_invite";
    static public final String OCULUS_APPLICATION_INVITE_SILENT_TYPE =
            "oculus_application_invite_silent";

    static public final String OC_FOLLOW_REQUEST_ACCEPT = "oc_follow_request_accept";

    static public final String VOICE_COMMAND_DEPRECATION_NOTIFICATION = "voice_command_deprecation_notification";
    static public final String POLL_TO_REMOVE_LIGHTWEIGHT_POLL_V2 =
            "poll_to_remove_lightweight_poll_v2";

    static public final String BLUETOOTH_QUICK_PAIR_NOTIFICATION_TYPE = "bluetooth_quick_pair";
    static public final String HEADGAZE_CURSOR_USAGE_NOTIFICATION_TYPE = "headgaze_cursor_usage";
    static public final String HORIZON_CALENDAR_EVENT_REMINDER =
        "horizon_calendar_event_reminder";
    static public final String HORIZON_LOBBY_EVENT_REMINDER = "horizon_lobby_event_reminder";
    static public final String TRAVEL_MODE_TOAST_NOTIFICATION = "vr_notif_toast_flight_mode";
    static public final String WORLDS_SAFETY_SYSTEM_TOAST_NOTIFICATION = "vr_notif_toast_worlds_safety_system";

    //***************************** END NOTIF TYPE WHITELIST ****************************************

    //Applist of notifications that should be shown for longer durations than the min value
    static public final HashSet<String> CALLING_DURATION_NOTIFICATIONS = new HashSet<String>() {{
            // The sets overlap rather than partition. The ringing party invite is in all three
            // calling sets, the extended set, the overlay set and the sound loop set. A caller
            // testing several sets therefore decides which tier wins by the order of its checks.
            add(INCOMING_CALL_NOTIFICATION_TYPE);
            add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
            add(PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE);
            add(PARTY_UPDATE_COWATCH_INVITE_NOTIFICATION_TYPE);
        }};

    // Apps list of notifications that should be shown for longer durations than the calling
    // duration notifications
    static public final HashSet<String> EXTENDED_CALLING_DURATION_NOTIFICATIONS = new HashSet<String>()
            {{
            // Currently a subset of CALLING_DURATION_NOTIFICATIONS, holding only the ringing
            // invite.
            add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
        }};

    // Apps list of notifications that should be shown for longer durations than the extended
    // calling duration notifications
    static public final HashSet<String> LONGER_EXTENDED_CALLING_DURATION_NOTIFICATIONS = new
            HashSet<String>() {{
            // Same single member as EXTENDED_CALLING_DURATION_NOTIFICATIONS, so the two sets
            // currently select identical notifications.
            add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
        }};

    //Applist of notifications that should be shown for longer durations than normal
    static public final HashSet<String> EXTENDED_DURATION_NOTIFICATIONS = new HashSet<String>() {{
            //Messenger/Calling
            add(PARTY_INVITE_SILENT_NOTIFICATION_TYPE);
            add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
            add(PARTY_UPDATE_SET_DESTINATION_NOTIFICATION_TYPE);
            //Follow
            add(OCULUS_FOLLOW_REQUEST_TYPE);
            add(LOCAL_FOLLOW_BACK_UPSELL_TYPE);
            add(OCULUS_FOLLOW_REQUEST_REMINDER_TYPE);
            // Invites & Parties.
            add(OCULUS_APPLICATION_INVITE_TYPE);
            add(OCULUS_APPLICATION_INVITE_SILENT_TYPE);
            //Follow
            add(OC_FOLLOW_REQUEST_ACCEPT);
            add(VOICE_COMMAND_DEPRECATION_NOTIFICATION);
            add(BLUETOOTH_QUICK_PAIR_NOTIFICATION_TYPE);
            // Co-watch updates
            add(PARTY_UPDATE_COWATCH_LEAVE_NOTIFICATION_TYPE);
            add(PARTY_UPDATE_COWATCH_PRESENTER_LEAVE_NOTIFICATION_TYPE);
            add(PARTY_UPDATE_COWATCH_SESSION_ENDED_FOR_VIEWER_NOTIFICATION_TYPE);
            add(PARTY_UPDATE_COWATCH_HOST_LEAVE_SESSION_NOTIFICATION_TYPE);
            add(HEADGAZE_CURSOR_USAGE_NOTIFICATION_TYPE);
            add(HORIZON_CALENDAR_EVENT_REMINDER);
            add(HORIZON_LOBBY_EVENT_REMINDER);
            add(TRAVEL_MODE_TOAST_NOTIFICATION);
            add(WORLDS_SAFETY_SYSTEM_TOAST_NOTIFICATION);
        }};

    //App list for longest durations
    static public final HashSet<String> LONG_DURATION_NOTIFICATIONS = new HashSet<String>() {{
            //Follow
            add(OCULUS_FOLLOW_REQUEST_TYPE);
            //Follow Back
            add(LOCAL_FOLLOW_BACK_UPSELL_TYPE);
            //Follow Reminder
            add(OCULUS_FOLLOW_REQUEST_REMINDER_TYPE);
            //Timer
            add(TIMER_NOTIFICATON_TYPE);
            // This type and the three follow types above are also in
            // EXTENDED_DURATION_NOTIFICATIONS, so one type can match both tiers.
            add(VOICE_COMMAND_DEPRECATION_NOTIFICATION);
            add(POLL_TO_REMOVE_LIGHTWEIGHT_POLL_V2);
        }};

    //App list of the longest notis for oculus button overlay
    static public final HashSet<String> LONG_DURATION_NOTIFICATIONS_OVERLAY = new HashSet<String>() {{
            //Messenger
            add(MESSENGER_NOTIFICATION_TYPE);
            add(COMMUNICATOR_NOTIFICATION_TYPE);
            //Call invite
            add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
            // Also in LONG_DURATION_NOTIFICATIONS. The overlay set is separate, so a type gets the
            // overlay duration only when it is added here.
            add(POLL_TO_REMOVE_LIGHTWEIGHT_POLL_V2);
        }};

    //List of notification types that should be given an audio loop
    static public final HashSet<String> CALLING_SOUND_LOOP_NOTIFICATIONS = new HashSet<String>() {{
            add(INCOMING_CALL_NOTIFICATION_TYPE);
            // The silent invite is in no calling duration set, only in
            // EXTENDED_DURATION_NOTIFICATIONS, yet it still gets the loop.
            add(PARTY_INVITE_SILENT_NOTIFICATION_TYPE);
            add(PARTY_RINGING_INVITE_NOTIFICATION_TYPE);
        }};
}
