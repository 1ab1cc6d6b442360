/*
 * Builds NotificationActionData for each action type, turns it into an action with createAction,
 * and checks the subclass, the resolved icon resource and the handler fields. It then checks
 * rejected input by the reason at the start of the exception message. Raw actions also compare an
 * installed package's version name with a minimum; setUp installs com.example at 2.10 for this.
 */
package com.lorletix.vrnotifications.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void installTarget() {
    PackageInfo target = new PackageInfo();
    target.packageName = "com.example";
    target.versionName = "2.10";
    shadowOf(context.getPackageManager()).installPackage(target);
  }

  /**
   * Icon keys are strings naming drawables; createAction must resolve them to the ids compared
   * with R.drawable below.
   */
  private static NotificationActionData.Builder data(NotificationActionType type, String icon) {
    return new NotificationActionData.Builder().setTitle("Go").setActionType(type)
        .setServerIconKey(icon);
  }

  /**
   * A valid raw action aimed at the installed com.example; the rejection tests change one field of
   * it at a time.
   */
  private static NotificationActionData.Builder raw(String minimumVersion) {
    return data(NotificationActionType.RAW, "R.drawable.chat").setActionName("com.example.OPEN")
        .setComponentName("com.example.Receiver").setPackageName("com.example")
        .setPackageMinimumVersion(minimumVersion).setExtraData("{\"a\":1}");
  }

  private void assertInvalid(String reason, NotificationActionData.Builder builder) {
    // The failure is expected from createAction, not from build; the null minimum version below is
    // the case that fails earlier, in build.
    NotificationActionInvalidException e = assertThrows(NotificationActionInvalidException.class,
        () -> builder.build().createAction(context));
    // Only the prefix is checked, so the text after "message: " may vary.
    assertTrue(e.getMessage(), e.getMessage().startsWith("Action is invalid, reason: " + reason + ", message: "));
  }

  @Test
  public void createActionMakesEachTypeWithItsIcon() throws Exception {
    NotificationAction dismiss = data(NotificationActionType.DISMISS, "R.drawable.trash").build().createAction(context);
    assertTrue(dismiss instanceof NotificationDismissAction);
    assertEquals(R.drawable.trash, dismiss.mIconResourceID);
    assertEquals("R.drawable.trash", dismiss.mIcon);
    assertTrue(data(NotificationActionType.DESTINATION, "R.drawable.destination_filled").build()
        .createAction(context) instanceof NotificationDestinationAction);
    NotificationAction deeplink = data(NotificationActionType.DEEPLINK, "R.drawable.play").build().createAction(context);
    assertEquals(NotificationActionType.DEEPLINK, deeplink.getType());
    assertEquals(R.drawable.play, deeplink.mIconResourceID);

    // 2.9 passes against the installed 2.10 because the parts compare as numbers, 9 below 10, not
    // as text.
    NotificationRawAction raw = (NotificationRawAction) raw("2.9").build().createAction(context);
    assertEquals("com.example.OPEN", raw.mActionHandler.mActionName);
    assertEquals("com.example.Receiver", raw.mActionHandler.mComponentName);
    assertEquals("com.example", raw.mActionHandler.mPackageName);
    assertEquals("{\"a\":1}", raw.getExtraData());
    assertEquals(NotificationActionType.RAW, raw.getType());
    // Every mapped icon key names a drawable the app really holds.
    for (Object id : NotificationActionConstants.actionIconResourceMap.values()) {
      // getResourceName throws for an id with no resource, so any map entry pointing at nothing
      // fails the test.
      context.getResources().getResourceName((Integer) id);
    }
  }

  @Test
  public void badInputIsRejectedWithItsReason() throws Exception {
    assertInvalid("INVALID_ICON", data(NotificationActionType.DISMISS, "R.drawable.nope"));
    // A null icon key gets the same reason as an unknown one.
    assertInvalid("INVALID_ICON", data(NotificationActionType.DESTINATION, null));
    assertInvalid("MISSING_TITLE", data(NotificationActionType.DEEPLINK, "R.drawable.chat").setTitle(""));
    assertInvalid("MISSING_ACTION_HANDLER_FIELDS", raw("1.0").setActionName(""));
    // 2.11 is above the installed 2.10; the missing package on the next line fails the same check.
    assertInvalid("PACKAGE_VERSION_CHECK_FAILED", raw("2.11"));
    assertInvalid("PACKAGE_VERSION_CHECK_FAILED", raw("1.0").setPackageName("com.missing"));
    // A null minimum version already fails in build, with NullPointerException.
    assertThrows(NullPointerException.class, () -> raw(null).build());
    // Text-only raw actions skip the icon check of the factory.
    NotificationActionFactory.getRawAction(context, "Go", 0, "a", "c", "com.example", "1", null, true);
    // 2.10 lacks the third part of 2.10.1, so it is older; a suffix is no number.
    assertInvalid("PACKAGE_VERSION_CHECK_FAILED", raw("2.10.1"));
    assertInvalid("PACKAGE_VERSION_CHECK_FAILED", raw("2.10-rc1"));
    // A package without a version name compares as equal to any minimum.
    PackageInfo unnamed = new PackageInfo();
    unnamed.packageName = "com.unnamed";
    shadowOf(context.getPackageManager()).installPackage(unnamed);
    raw("1.0").setPackageName("com.unnamed").build().createAction(context);
  }
}
