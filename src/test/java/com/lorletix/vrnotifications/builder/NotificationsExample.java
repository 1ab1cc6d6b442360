/*
 * Runs as a test: it posts one notification through CallerNotifBuilder with toast, sound, a
 * display duration, an iconable action layout and two actions. It then reads the first active
 * notification back through NotifAttributeChecker and prints each attribute, along with each
 * action's title, type extra and target class. System properties replace the defaults, so one run
 * can show how another type or duration is read. Nothing is asserted; a problem only shows up as
 * an exception.
 */
package com.lorletix.vrnotifications.builder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.lorletix.vrnotifications.actions.NotificationActionData;
import com.lorletix.vrnotifications.actions.NotificationActionType;
import com.lorletix.vrnotifications.actions.NotificationDestinationAction;
import com.lorletix.vrnotifications.actions.NotificationDismissAction;
import com.lorletix.vrnotifications.notifattributes.NotifAttributeChecker;
import com.lorletix.vrnotifications.properties.NotificationsProperties;
import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller's builder posts a notification with a Join and a Decline action; the shell side's
 * reading of it is printed. Input: -Dtitle, -Dmessage, -Dtype, -Dduration (a duration name).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsExample {
  @Test
  public void postAndRead() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The same type string goes to ofNotifType and to the Join action's NotificationsProperties,
    // so both carry one type.
    String type = System.getProperty("type", "oculus_party_ringing_invite");
    NotificationsDisplayDuration duration =
        NotificationsDisplayDuration.fromName(System.getProperty("duration", "CALLING"), false);
    // createAction returns the base action type; each cast fails with ClassCastException if its
    // action type yields another subclass.
    new CallerNotifBuilder(context)
        .withTitle(System.getProperty("title", "Party invite"))
        .withMessage(System.getProperty("message", "Ana invites you to her party"))
        .ofNotifType(type).withToast().withSound().withDisplayDuration(duration)
        .withActionDisplayType("ICONABLE")
        .withAction((NotificationDestinationAction) new NotificationActionData.Builder()
            .setTitle("Join").setActionType(NotificationActionType.DESTINATION)
            .setServerIconKey("R.drawable.party").build().createAction(context),
            new NotificationsProperties(type, null))
        .withAction((NotificationDismissAction) new NotificationActionData.Builder()
            .setTitle("Decline").setActionType(NotificationActionType.DISMISS)
            .setServerIconKey("R.drawable.dismiss_call").build().createAction(context))
        .show();

    StatusBarNotification sbn =
        context.getSystemService(NotificationManager.class).getActiveNotifications()[0];
    System.out.println("title:       " + NotifAttributeChecker.resolveTitle(sbn.getNotification()));
    System.out.println("text:        " + NotifAttributeChecker.resolveText(sbn.getNotification()));
    System.out.println("type:        " + NotifAttributeChecker.getNotificationType(sbn));
    System.out.println("toast:       " + NotifAttributeChecker.isToastNotification(sbn));
    System.out.println("sound:       " + NotifAttributeChecker.notificationWantsSound(sbn));
    // The false and true reads are printed next to isValidDuration, which shows whether checking
    // changes the duration for this type.
    System.out.println("duration ms: " + NotifAttributeChecker.getNotificationDisplayDurationMs(sbn, false)
        + " (allowed for this type: " + NotifAttributeChecker.isValidDuration(duration, type, false)
        + ", " + NotifAttributeChecker.getNotificationDisplayDurationMs(sbn, true) + " when checked)");
    System.out.println("priority:    " + NotifAttributeChecker.getDisplayPriority(sbn));
    for (Notification.Action action : NotifAttributeChecker.getActions(sbn)) {
      // actionIntent is a PendingIntent; its shadow returns the saved Intent, whose component
      // names the class the action targets.
      System.out.println("action:      " + action.title + " "
          + action.getExtras().getString("quest_notification_action_type") + " -> "
          + shadowOf(action.actionIntent).getSavedIntent().getComponent().getClassName());
    }
  }
}
