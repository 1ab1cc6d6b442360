/*
 * Tests the runtime service's lying-down lifecycle with fake headset and activity-recognition
 * managers installed as system services. setUpDevice() installs the fakes, wears the headset,
 * turns the preference on and clears the static telemetry list before each test.
 * clearPreferences() empties the preference map after it. recognize() delivers a result, runs the
 * main looper, and feeds each resulting service start back into the service. states() turns the
 * service's log lines into bare state names for comparison.
 */
package com.lorletix.vrruntimeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.lorletix.os.UnifiedTelemetryLogger;

import horizonos.activityrecognition.ActivityRecognitionManager;
import horizonos.activityrecognition.ActivityRecognitionResult;
import horizonos.activityrecognition.DetectedActivity;
import horizonos.hardware.HeadsetManager;
import horizonos.os.preferences.PreferencesHost;
import horizonos.os.preferences.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VrRuntimeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HeadsetManager headset = new HeadsetManager();
    private final ActivityRecognitionManager recognition = new ActivityRecognitionManager(app);
    /**
     * Created inside each test so the test can set the device state first, and destroyed at its
     * end.
     */
    private ServiceController<VrRuntimeService> runtime;

    @BeforeClass
    public static void registerPreferences() throws ReflectiveOperationException {
        PreferencesHost.register();
    }

    /** The device's part: its headset and recognition services, the headset worn, lying-down mode on. */
    @Before
    public void setUpDevice() {
        ShadowContextImpl device = Shadow.extract(app.getBaseContext());
        device.setSystemService(HeadsetManager.SERVICE, headset);
        device.setSystemService("activity_recognition", recognition);
        headset.mounted = true;
        PreferencesManager.forUser(0).values.put(VrRuntimeService.LYING_DOWN_MODE_PREF_KEY, true);
        // The static list is cleared so each test sees only the telemetry it caused.
        UnifiedTelemetryLogger.received.clear();
    }

    @After
    public void clearPreferences() {
        // Preferences for user 0 live in a map that outlives the test, so it is emptied to keep
        // the next test from seeing this one's values.
        PreferencesManager.forUser(0).values.clear();
    }

    @Test
    public void startRequestsActivityUpdatesAndDestroyRemovesThem() {
        runtime = Robolectric.buildService(VrRuntimeService.class).create();
        // With no debug property set, updates are requested every 200 ms. Destroying the service
        // removes the request.
        assertEquals(Arrays.asList(200L), new ArrayList<>(recognition.requests.values()));
        runtime.destroy();
        assertTrue(recognition.requests.isEmpty());
    }

    @Test
    public void startWaitsWhilePassthroughShowsOrThePreferenceIsOff() {
        // Passthrough is on at creation, so no updates are requested.
        headset.passthroughActive = true;
        runtime = Robolectric.buildService(VrRuntimeService.class).create();
        assertTrue(recognition.requests.isEmpty());
        // Passthrough ending while the preference is off still requests nothing. Once the
        // preference is on, a recenter makes the request.
        PreferencesManager.forUser(0).values.put(VrRuntimeService.LYING_DOWN_MODE_PREF_KEY, false);
        headset.setPassthroughActive(false);
        assertTrue(recognition.requests.isEmpty());
        PreferencesManager.forUser(0).values.put(VrRuntimeService.LYING_DOWN_MODE_PREF_KEY, true);
        headset.recenter();
        assertEquals(1, recognition.requests.size());
        runtime.destroy();
    }

    @Test
    public void lyingDownResultsEnterAndExitThroughTheReceiver() {
        // Set before create so the service reads a 500 ms interval and a threshold of two
        // consecutive results.
        SystemProperties.set("persist.debug.oculus.ldm.posture_detection.detection_interval_ms", "500");
        SystemProperties.set("persist.debug.oculus.ldm.posture_detection.consecutive_lying_down_event_threshold", "2");
        runtime = Robolectric.buildService(VrRuntimeService.class).create();
        assertEquals(Arrays.asList(500L), new ArrayList<>(recognition.requests.values()));

        // Only activity type 0 reaches the service; two results in a row above 0.9 enter.
        assertEquals(1, recognize(new DetectedActivity(0, 0.95f), new DetectedActivity(3, 0.99f)));
        // A 0.5 confidence breaks the streak. The next 0.95 is only the first of two, so no state
        // is logged until the one after.
        recognize(new DetectedActivity(0, 0.5f));
        recognize(new DetectedActivity(0, 0.95f));
        assertEquals(Arrays.asList(), states());
        recognize(new DetectedActivity(0, 0.95f));
        assertEquals(Arrays.asList("ENTER"), states());
        // A low-confidence result exits lying-down mode, logs EXIT then NONE, and removes the
        // update request.
        recognize(new DetectedActivity(0, 0.05f));
        assertEquals(Arrays.asList("ENTER", "EXIT", "NONE"), states());
        assertTrue(recognition.requests.isEmpty());

        // A recenter requests updates again, and taking the headset off removes them. Each exit
        // adds one time-spent report, in the order pose detection, recenter, doff.
        headset.recenter();
        assertEquals(1, recognition.requests.size());
        headset.setMounted(false);
        assertTrue(recognition.requests.isEmpty());
        List<String> exits = new ArrayList<>();
        for (UnifiedTelemetryLogger.Report report : UnifiedTelemetryLogger.received) {
            assertEquals("oculus_lying_down_mode_user_time_spent", report.event.getName());
            exits.add(report.event.getExtras().getString("exit_type"));
        }
        assertEquals(Arrays.asList("pose_detection_to_exit", "recenter_to_exit", "doff"), exits);
        runtime.destroy();
    }

    /**
     * The recognizer's result goes to the receiver; each service start that it makes reaches the
     * service, as Android would deliver it. Returns the number of starts.
     */
    private int recognize(DetectedActivity... activities) {
        // Idling the main looper lets the receiver handle the result before its service starts are
        // collected.
        recognition.deliverResult(new ActivityRecognitionResult(Arrays.asList(activities)));
        shadowOf(Looper.getMainLooper()).idle();
        int starts = 0;
        // The counter is incremented after each delivery, so the starts in one batch get start ids
        // 1, 2 and so on, and its final value is the returned count.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; starts++) {
            runtime.withIntent(start).startCommand(0, starts + 1);
        }
        return starts;
    }

    private static List<String> states() {
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VrRuntimeService.TAG)) {
            // The prefix is removed so the states compare as bare names such as "ENTER".
            states.add(item.msg.replace("Lying-down mode: ", ""));
        }
        return states;
    }
}
