/*
 * Exercises the screen capture binder interface as a client sees it and observes the effects
 * through two side channels: the runtime's dump text and the static telemetry report list. setUp
 * makes every binder call come from a uid that maps to the capture handler's package name, and it
 * registers a local HeadsetManager so tests can switch passthrough themselves. Starts, audio-only
 * starts, stops, screenshots and the capture guide are checked in order within each test, because
 * each dump read reflects only the latest state. One test routes calls through a forwarding binder
 * so that requests are parcelled as they would be across processes.
 */
package com.lorletix.vrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.view.Surface;

import com.lorletix.aidl.FrameRateParameters;
import com.lorletix.aidl.GuideConfiguration;
import com.lorletix.aidl.IScreenCaptureService;
import com.lorletix.aidl.PrivacyParameters;
import com.lorletix.aidl.ScreenCaptureError;
import com.lorletix.aidl.ScreenCaptureStartRequest;
import com.lorletix.aidl.ScreenCaptureStopRequest;
import com.lorletix.aidl.ScreenshotStartRequest;
import com.lorletix.aidl.StabilizationParameters;
import com.lorletix.os.UnifiedTelemetryLogger;
import com.lorletix.vrruntimeservice.R;
import com.lorletix.vrruntimeservice.dumpsys.RuntimeDumpService;
import com.lorletix.vrruntimeservice.dumpsys.RuntimeDumpServiceTest;

import horizonos.hardware.HeadsetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureServiceTest {
    private static final int METACAM_UID = 10077;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Registered as the HeadsetManager system service in setUp, so tests flip passthrough on this
     * object directly.
     */
    private final HeadsetManager headset = new HeadsetManager();
    /**
     * Every Surface a test creates, kept so teardown can release them.
     */
    private final List<Surface> surfaces = new ArrayList<>();

    @Before
    public void metacamCallsWithTheHeadsetOn() {
        // Binder.getCallingUid then returns this uid inside the service, and the package manager
        // shadow resolves it to the handler's package name.
        ShadowBinder.setCallingUid(METACAM_UID);
        shadowOf(context.getPackageManager()).setNameForUid(METACAM_UID, CaptureCommandHandler.METACAM_PACKAGE_NAME);
        ((ShadowContextImpl) Shadow.extract(context.getBaseContext())).setSystemService(HeadsetManager.SERVICE, headset);
    }

    @After
    public void clearTelemetryAndReleaseSurfaces() {
        // The report list is static, so without clearing it the indexes read by telemetry() would
        // also count reports from earlier tests.
        UnifiedTelemetryLogger.received.clear();
        surfaces.forEach(Surface::release);
    }

    /** The binder that Android hands a client binding the service. */
    static IBinder bind() {
        // Each call creates a fresh service and returns its onBind binder; callers wrap it
        // directly with asInterface or route it through a forwarding binder.
        return Robolectric.buildService(ScreenCaptureService.class).create().get().onBind(new Intent());
    }

    /** The native runtime's state, as dumpsys prints it. */
    static String runtimeDump() {
        // Builds a new RuntimeDumpService on every call and dumps it with the "capture" argument,
        // so each read shows the runtime's state at that moment; NativeCaptureControllerTest uses
        // it too.
        return RuntimeDumpServiceTest.dump(Robolectric.buildService(RuntimeDumpService.class).create().get(), "capture");
    }

    /**
     * Each part is checked on its own with the whole dump as the failure message, so a mismatch
     * shows what the runtime actually printed.
     */
    private static void assertDumpShows(String... parts) {
        String dump = runtimeDump();
        for (String part : parts) {
            assertTrue(dump, dump.contains(part));
        }
    }

    private Surface surface() {
        // The new Surface is recorded before it is returned, so teardown releases it even if the
        // test fails.
        surfaces.add(new Surface(new SurfaceTexture(0)));
        return surfaces.get(surfaces.size() - 1);
    }

    private ScreenCaptureStartRequest startRequest(String sessionId) {
        // Only the surface, empty privacy parameters and the session id are set; tests add the
        // other fields themselves.
        ScreenCaptureStartRequest request = new ScreenCaptureStartRequest();
        request.surface = surface();
        request.privacyParameters = new PrivacyParameters();
        request.captureSessionId = sessionId;
        return request;
    }

    private static PersistableBundle telemetry(int index, String name) {
        // Reads the report at that arrival index; the name assertion fails early if reports arrive
        // in an unexpected order.
        UnifiedTelemetryLogger.Report report = UnifiedTelemetryLogger.received.get(index);
        assertEquals(name, report.event.getName());
        return report.event.getExtras();
    }

    @Test
    public void captureStartsWithItsSettingsStreamsAudioWithoutASurfaceAndStops() throws RemoteException {
        // asInterface on a binder from this process returns the stub itself, so these calls skip
        // parcelling.
        IScreenCaptureService service = IScreenCaptureService.Stub.asInterface(bind());
        ScreenCaptureStartRequest request = startRequest("session-1");
        request.privacyParameters.liftInhibit = true;
        request.frameRateParameters = new FrameRateParameters();
        request.frameRateParameters.mode = 1;
        request.frameRateParameters.value = 2;
        request.eyeSelection = 1;
        // A null result means no ScreenCaptureError, so the start was accepted.
        assertNull(service.startScreenCapture(request));
        // Mode 1 with value 2 prints as rate=-1 and divisor=2, and eyeSelection 1 passes through
        // as eye=1.
        assertDumpShows("command: Start (1)\n  inhibit: lifted",
                "streaming: surface=set audio=1 requester=2 session=session-1 hevc=0 bitrate_scale=0.00",
                "video: fov_adjustment=0.00 eye=1 rate=-1 divisor=2");
        PersistableBundle extras = telemetry(0, "vr_headset_metacam_capture_vrruntime_record_intent");
        assertEquals("session-1", extras.getString("capture_session_id"));
        // Telemetry extras are strings, so the expected value is the text "true".
        assertEquals("true", extras.getString("extra"));

        // With the surface cleared, the same request becomes an Audio command instead of Start,
        // and the inhibit stays lifted.
        request.surface = null;
        assertNull(service.startScreenCapture(request));
        assertDumpShows("command: Audio (5)\n  inhibit: lifted", "streaming: surface=none");

        ScreenCaptureStopRequest stop = new ScreenCaptureStopRequest();
        stop.captureSessionId = "session-1";
        assertNull(service.stopScreenCapture(stop));
        // Stopping puts back the inhibit that the start lifted.
        assertDumpShows("command: Stop (2)\n  inhibit: restored");
        extras = telemetry(1, "vr_headset_metacam_capture_vrruntime_record_intent_stop");
        // On stop the surface extra holds the text "null" instead of being absent.
        assertEquals("null", extras.getString("surface"));
        // Three calls produced two reports, start and stop, so the audio-only start sent none.
        assertEquals(2, UnifiedTelemetryLogger.received.size());
    }

    @Test
    public void aClientInAnotherProcessReadsVersion7AndItsRequestArrivesFieldForField() throws RemoteException {
        IBinder binder = bind();
        // The outer Binder has no local interface attached, so asInterface returns a Proxy and
        // every call is marshalled through Parcels and forwarded by onTransact to the real binder.
        IScreenCaptureService service = IScreenCaptureService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        });
        assertTrue(service instanceof IScreenCaptureService.Stub.Proxy);
        // getVersion and getInterfaceVersion are separate transactions; both must report 7.
        assertEquals(7, service.getVersion());
        assertEquals(7, service.getInterfaceVersion());

        ScreenCaptureStartRequest request = startRequest("remote");
        request.stabilizationParameters = new StabilizationParameters();
        request.stabilizationParameters.rotationRollAngleStabilEnabled = true;
        request.stabilizationParameters.stabilZeroRollDegrees = 10f;
        request.stabilizationParameters.stabilZeroRollSmooth = 0.5f;
        request.stabilizationParameters.rotation3DoFStabilEnabled = true;
        request.stabilizationParameters.stabilSlerpSpeed = 2f;
        request.stabilizationParameters.stabilDeadZoneSpeedPerc = 0.25f;
        request.stabilizationParameters.stabilDeadZoneAngularRadius = 5f;
        request.stabilizationParameters.stabilFOVCropDegrees = 30f;
        request.frameRateParameters = new FrameRateParameters();
        request.frameRateParameters.value = 72;
        request.videoCaptureAspectRatioFovAdjust = 0.75f;
        request.isAsyncBufferSwapEnabled = true;
        request.yOffset = 1.5f;
        // Every value set above must show up in the dump after crossing the Parcel, so a field
        // dropped in marshalling fails here; with an unset mode and value 72 the dump expects
        // rate=72 and divisor=3.
        assertNull(service.startScreenCapture(request));
        assertDumpShows("command: Start (1)", "requester=2 session=remote hevc=1 bitrate_scale=1.50",
                "stabilization: zero_angle=1 (10.00, 0.50) 3dof=1 (2.00, 0.25, 5.00, 30.00)",
                "video: fov_adjustment=0.75 eye=0 rate=72 divisor=3");

        request.privacyParameters = null;
        // A null privacyParameters comes back as a returned ScreenCaptureError, not a thrown
        // exception, with the field named in its message and startScreenCapture in its stack
        // trace.
        ScreenCaptureError error = service.startScreenCapture(request);
        assertTrue(error.message, error.message.contains("privacyParameters"));
        assertTrue(error.stackTrace.contains("startScreenCapture"));
    }

    @Test
    public void aScreenshotSetsPhotoParamsThenPhotoAndTheGuideShowsAndHides() throws RemoteException {
        IScreenCaptureService service = IScreenCaptureService.Stub.asInterface(bind());
        ScreenshotStartRequest shot = new ScreenshotStartRequest();
        shot.surface = surface();
        shot.delayS = 3;
        shot.isShowIndicator = true;
        shot.sessionId = "photo-1";
        shot.eyeSelection = 2;
        // A screenshot is sent as a Photo command; a delay of 3 prints as 3.00 and isShowIndicator
        // as indicator=1.
        assertNull(service.startScreenshot(shot));
        assertDumpShows("command: Photo (3)", "photo: delay=3.00 indicator=1 skip_passthrough=0 shutter_sound=0"
                + " session=photo-1 multimodal=0 y_offset=0.00 eye=2");

        // A stop request without a session id is still accepted.
        assertNull(service.stopScreenCapture(new ScreenCaptureStopRequest()));
        // With its surface released, the next screenshot fails at setting photo params, and the
        // dump still shows Stop rather than a new Photo command.
        shot.surface.release();
        assertEquals("Failed to set photo params", service.startScreenshot(shot).message);
        assertDumpShows("command: Stop (2)");

        GuideConfiguration guide = new GuideConfiguration();
        guide.widthPx = 640;
        guide.heightPx = 480;
        // Only width and height are set; the expected dump gives the values the other fields print
        // with, such as color ffffffff and inset 1.00.
        assertTrue(service.showCaptureGuide(guide));
        assertDumpShows("guide: shown eye=0 offset=(0.00, 0.00) size=640x480 line=0 corner=0 0x0 color=ffffffff"
                + " overlay=00000000 inset=1.00");
        assertTrue(service.hideCaptureGuide());
        assertDumpShows("guide: hidden");
        // A second hide returns false because the guide is already hidden, and a null
        // configuration is refused with false.
        assertFalse(service.hideCaptureGuide());
        assertFalse(service.showCaptureGuide(null));
    }

    @Test
    public void aNewSessionWithTheCameraDisabledAndPassthroughOnShowsTheNoticeOnce() throws RemoteException {
        // Camera disabled by an active admin plus passthrough on is the state in which starts
        // should show the blocked notice.
        DevicePolicyManager policy = context.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(context, "Admin");
        shadowOf(policy).setActiveAdmin(admin);
        policy.setCameraDisabled(admin, true);
        headset.setPassthroughActive(true);
        IScreenCaptureService service = IScreenCaptureService.Stub.asInterface(bind());

        service.startScreenCapture(startRequest("s1"));
        // Starting the same session id twice must still give only one toast.
        service.startScreenCapture(startRequest("s1"));
        // Toasts are posted through the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.dlp_screen_capture_blocked), ShadowToast.getTextOfLatestToast());

        // Session s2 starts with passthrough off and then takes a screenshot with it on; across
        // both calls exactly one more toast is expected, for a total of 2.
        headset.setPassthroughActive(false);
        service.startScreenCapture(startRequest("s2"));
        headset.setPassthroughActive(true);
        ScreenshotStartRequest shot = new ScreenshotStartRequest();
        shot.surface = surface();
        shot.sessionId = "s2";
        service.startScreenshot(shot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
