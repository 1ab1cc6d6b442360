/*
 * Round-trip tests for the two notification extenders. Each extender is applied to a
 * Notification.Builder with extend(), and then a new extender built from the resulting
 * Notification must return the values that were written. Bundles are also placed into extras by
 * hand to show how missing keys, an unknown sound loop name and malformed JSON are read.
 */
package com.lorletix.vrnotifications.extenderinternal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.lorletix.vrnotifications.extender.VRNotificationExtender;
import com.lorletix.vrnotifications.util.NotificationsDisplayDuration;
import com.lorletix.vrnotifications.util.NotificationsSoundLoop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtendersTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Channel "c" is never created; building a Notification in these tests does not need it.
   */
  private Notification.Builder builder() {
    return new Notification.Builder(context, "c");
  }

  @Test
  public void vrExtenderWritesItsBundleAndReadsItBack() {
    Notification n = builder().extend(new VRNotificationExtender().withToast().withSound()
        .withFeedItem().withSoundLoop(NotificationsSoundLoop.CALLING).withCustomSoundResource(5)
        .forRequestId(8L).withMediaAttachment(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        .withAvatarUri("content://a").withAppNameOverride("App")).build();
    // The static getVrExtras reads the stored bundle directly, without building a reader.
    assertTrue(VRNotificationExtender.getVrExtras(n).getBoolean("is_toast"));

    // Constructing the extender from a Notification parses its bundle so the getters below can
    // read it.
    VRNotificationExtender read = new VRNotificationExtender(n);
    assertTrue(read.requestedToast() && read.requestedSound() && read.requestedFeed());
    assertEquals(NotificationsSoundLoop.CALLING, read.getSoundLoop());
    assertEquals(5, read.getCustomSoundResource());
    assertEquals(8L, read.getRequestId());
    assertEquals(1, read.getMediaAttachment().getWidth());
    assertEquals("content://a", read.getAvatarUri());
    assertEquals("App", read.getAppNameOverride());
    // No color override was written, so the getter returns -1.
    assertEquals(-1, read.getSystemIconColorOverride());

    // No VR bundle: feed by default; a bundle without is_feed or with a bad loop name reads none.
    assertTrue(new VRNotificationExtender(builder().build()).requestedFeed());
    Bundle bad = new Bundle();
    bad.putString("sound_loop", "NOPE");
    Notification badLoop = builder().build();
    // Put under the extender's key by hand, bypassing the writer, so the reader sees a bundle with
    // no is_feed key and an unknown loop name.
    badLoop.extras.putBundle(VRNotificationExtender.EXTRA_VR_BUNDLE_EXTENSION, bad);
    VRNotificationExtender badRead = new VRNotificationExtender(badLoop);
    assertFalse(badRead.requestedFeed());
    assertNull(badRead.getSoundLoop());
  }

  @Test
  public void remoteExtenderWritesItsBundleAndReadsItBack() throws Exception {
    Notification n = builder().extend(new OculusRemoteNotificationExtender().ofType("t")
        .withCategory("cat").withFbid(77L).withNdid("nd").withActionDisplayType("CALLING")
        .withOculusButtonOverride(Uri.parse("systemux://home"))
        .withExtraData(new JSONObject().put("x", 1)).forPackageApp("com.example", 4L)
        .withDisplayDuration(NotificationsDisplayDuration.LONG)).build();
    // Applying only the remote extender is expected to leave an entry under
    // VRNotificationExtender's bundle key as well.
    assertTrue(n.extras.containsKey(VRNotificationExtender.EXTRA_VR_BUNDLE_EXTENSION));

    OculusRemoteNotificationExtender read = new OculusRemoteNotificationExtender(n);
    assertEquals("t", read.getType());
    assertEquals("cat", read.getCategory());
    assertEquals(77L, read.getFbid());
    assertEquals("nd", read.getNdid());
    assertEquals("CALLING", read.getActionDisplayType());
    assertEquals("systemux://home", read.getOculusButtonOverride().toString());
    assertEquals(1, read.getExtraData().getInt("x"));
    // The requesting app comes back as a pair of package name and the long passed to
    // forPackageApp.
    assertEquals("com.example", read.getRequestingApp().first);
    assertEquals(4L, read.getRequestingApp().second);
    assertEquals(NotificationsDisplayDuration.LONG, read.getDisplayDuration());

    // A present bundle without a type reads "UNKNOWN"; malformed extra data reads as none.
    Bundle partial = new Bundle();
    partial.putString("remote_extra_data", "{broken");
    Notification other = builder().build();
    // The partial bundle is inserted directly, with no type key and with JSON that cannot be
    // parsed.
    other.extras.putBundle(OculusRemoteNotificationExtender.EXTRA_VR_BUNDLE_EXTENSION, partial);
    OculusRemoteNotificationExtender otherRead = new OculusRemoteNotificationExtender(other);
    assertEquals("UNKNOWN", otherRead.getType());
    assertNull(otherRead.getExtraData());
  }
}
