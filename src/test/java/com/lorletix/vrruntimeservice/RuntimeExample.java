/*
 * Runs the runtime service in Robolectric as a printed walkthrough rather than a set of
 * assertions. Fake headset and activity-recognition managers are installed as system services
 * before the service is created. The main looper is then advanced and recognition results
 * delivered, and each service start the receiver makes is fed back into the same service. The
 * listener's logged states, screen capture replies, telemetry reports and a runtime dump are
 * printed as they appear. The printed field is shared between calls to printStates so each logged
 * state is printed once.
 */
package com.lorletix.vrruntimeservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import com.lorletix.aidl.FrameRateParameters;
import com.lorletix.aidl.IScreenCaptureService;
import com.lorletix.aidl.PrivacyParameters;
import com.lorletix.aidl.ScreenCaptureError;
import com.lorletix.aidl.ScreenCaptureStartRequest;
import com.lorletix.aidl.ScreenCaptureStopRequest;
import com.lorletix.aidl.ScreenshotStartRequest;

import com.lorletix.os.UnifiedTelemetryLogger;
import com.lorletix.vrapi.CaptureCommandHandler;
import com.lorletix.vrapi.ScreenCaptureService;
import com.lorletix.vrruntimeservice.dumpsys.RuntimeDumpService;

import horizonos.activityrecognition.ActivityRecognitionManager;
import horizonos.activityrecognition.ActivityRecognitionResult;
import horizonos.activityrecognition.DetectedActivity;
import horizonos.hardware.HeadsetManager;
import horizonos.os.preferences.PreferencesHost;
import horizonos.os.preferences.PreferencesManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The runtime's start. The device (this host) has the headset worn with passthrough off and
 * lying-down mode on; Android creates VrRuntimeService. Every 30 s the recognizer then reports
 * activity -Dactivity (default 0, lying down) at the next confidence of -Dconfidence (default
 * 0.95,0.05), and at the end the headset is taken off; then a client captures the screen. Prints
 * the listener's states, the capture replies, the telemetry and the runtime dump.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeExample {
    /** How many of the listener's states printStates has printed. */
    private int printed;

    /**
     * Registers the preferences host once for the class, before any PreferencesManager use.
     */
    @BeforeClass
    public static void registerPreferences() throws ReflectiveOperationException {
        PreferencesHost.register();
    }

    @Test
    public void run() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        HeadsetManager headset = new HeadsetManager();
        ActivityRecognitionManager recognition = new ActivityRecognitionManager(app);
        // Installing the fakes on the base context's shadow means the service's system-service
        // lookups return these instances.
        ShadowContextImpl device = Shadow.extract(app.getBaseContext());
        device.setSystemService(HeadsetManager.SERVICE, headset);
        device.setSystemService("activity_recognition", recognition);
        // The preference and the mounted flag are set before create so the service sees them when
        // it starts.
        PreferencesManager.forUser(0).values.put(VrRuntimeService.LYING_DOWN_MODE_PREF_KEY, true);
        headset.mounted = true;

        ServiceController<VrRuntimeService> runtime = Robolectric.buildService(VrRuntimeService.class).create();
        // The map values are the requested update intervals in milliseconds.
        System.out.println("activity updates requested, interval ms: " + recognition.requests.values());
        int activity = Integer.getInteger("activity", 0);
        // Each comma-separated confidence is one 30 s round, so the default runs two rounds: 0.95
        // then 0.05.
        for (String confidence : System.getProperty("confidence", "0.95,0.05").split(",")) {
            // Advances the main looper's clock by 30 s and runs whatever tasks fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            System.out.println("30 s later, recognized activity " + activity + " at " + confidence);
            recognition.deliverResult(new ActivityRecognitionResult(Collections.singletonList(
                    new DetectedActivity(activity, Float.parseFloat(confidence)))));
            // Runs the tasks posted by the delivery so the receiver can handle the result.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records startService calls. Each recorded Intent is delivered here
            // as a start command with flags 0 and start id 1, until none are left.
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                runtime.withIntent(start).startCommand(0, 1);
            }
            printStates();
        }
        System.out.println("headset taken off");
        headset.setMounted(false);
        // Printed again so the states caused by taking the headset off appear before the capture
        // output.
        printStates();
        captureScreen(app);

        // The received list is static and not cleared here, so it holds every report made since it
        // was last cleared.
        for (UnifiedTelemetryLogger.Report report : UnifiedTelemetryLogger.received) {
            System.out.println("telemetry: " + report.event.getName() + " " + report.event.getExtras());
        }
        // PrintWriter over System.out buffers its output, so the flush is needed before the dump
        // text appears.
        PrintWriter out = new PrintWriter(System.out);
        Robolectric.buildService(RuntimeDumpService.class).create().get().dump(null, out, new String[] {"all"});
        out.flush();
        // Destroying last lets the dump and capture run while the service is still alive.
        runtime.destroy();
    }

    /**
     * A client (-Dcaller, default com.lorletix.metacam) binds ScreenCaptureService and records
     * session -Dsession into a surface (none with -Dsurface=false, which streams audio) at
     * -Dframerate, takes a screenshot and stops; prints each reply and the capture command it left.
     */
    private static void captureScreen(Application app) throws RemoteException {
        // Binder calls appear to come from uid 10077, which the package manager maps to the caller
        // package. The service therefore sees that package as its client.
        ShadowBinder.setCallingUid(10077);
        shadowOf(app.getPackageManager()).setNameForUid(10077,
                System.getProperty("caller", CaptureCommandHandler.METACAM_PACKAGE_NAME));
        // Wraps the binder returned by onBind in the AIDL interface, so calls go through the same
        // entry points a client would use.
        IScreenCaptureService capture = IScreenCaptureService.Stub.asInterface(
                Robolectric.buildService(ScreenCaptureService.class).create().get().onBind(new Intent()));
        System.out.println("screen capture service version " + capture.getInterfaceVersion());
        ScreenCaptureStartRequest start = new ScreenCaptureStartRequest();
        // With -Dsurface=false the surface is null, which this scenario uses to stream audio only.
        start.surface = Boolean.parseBoolean(System.getProperty("surface", "true")) ? new Surface(new SurfaceTexture(0)) : null;
        start.privacyParameters = new PrivacyParameters();
        start.frameRateParameters = new FrameRateParameters();
        start.frameRateParameters.value = Integer.getInteger("framerate", 72);
        start.captureSessionId = System.getProperty("session", "demo");
        printReply("startScreenCapture", capture.startScreenCapture(start));
        ScreenshotStartRequest shot = new ScreenshotStartRequest();
        shot.surface = new Surface(new SurfaceTexture(0));
        // The screenshot and the stop request reuse the capture session id so all three calls
        // refer to one session.
        shot.sessionId = start.captureSessionId;
        printReply("startScreenshot", capture.startScreenshot(shot));
        ScreenCaptureStopRequest stop = new ScreenCaptureStopRequest();
        stop.captureSessionId = start.captureSessionId;
        printReply("stopScreenCapture", capture.stopScreenCapture(stop));
    }

    private static void printReply(String call, ScreenCaptureError error) {
        // Prints the dump text from "command:" to the end of that line. The dump must contain
        // "command:" followed by a newline for the substring bounds to hold.
        String dump = VrRuntimeService.nativeDumpsys(new String[] {"capture"});
        System.out.println(call + ": " + (error == null ? "ok" : "error " + error.message) + ", native "
                + dump.substring(dump.indexOf("command:"), dump.indexOf('\n', dump.indexOf("command:"))));
    }

    /** The states the listener got since the last call. */
    private void printStates() {
        // Logs for the tag accumulate for the whole run, so printing resumes at the saved index
        // and advances it.
        List<ShadowLog.LogItem> states = ShadowLog.getLogsForTag(VrRuntimeService.TAG);
        for (; printed < states.size(); printed++) {
            System.out.println("  listener: " + states.get(printed).msg);
        }
    }
}
