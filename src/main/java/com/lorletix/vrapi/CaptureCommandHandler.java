/*
 * Turns capture start and stop requests into an ordered series of calls on an ICaptureController,
 * with commands and requesters passed as the integer codes held by the two nested enums. A start
 * request first runs the DLP toast check, then records the surface and optionally lifts the
 * inhibit state. It then pushes the streaming parameters. With a surface it sets the video
 * settings and sends Start; without one it sends Audio, or sends Stop and restores the inhibit
 * state. The stop path reuses the recorded surface only for telemetry.
 */
package com.lorletix.vrapi;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.lorletix.vrruntimeservice.VrRuntimeService;

public class CaptureCommandHandler {
    public static final String TAG = "NativeCaptureCommandAdapter";

    public static final String ANDROID_SYSTEM = "system";
    public static final String METACAM_PACKAGE_NAME = "com.lorletix.metacam";
    public static final String HORIZON_PACKAGE_NAME = "com.lorletix.horizon";

    public static final String EXTERNAL_DISPLAY_PACKAGE_NAME = "com.lorletix.externaldisplayservice";
    public static final String AR_CAPTURE_PACKAGE_NAME = "com.meta.ar.captureservice";
    public static final String AR_BUG_REPORT_PACKAGE_NAME = "com.meta.ar.bugreporter";

    /**
     * Overwritten by every start request, including with null, and never cleared by a stop, so
     * stop telemetry logs the last start's surface, or the string "null".
     */
    public Surface streamingSurface = null;
    public final ICaptureController captureController;

    /**
     * Only changes when the toast is actually shown, so a session that did not qualify can still
     * get the toast on a later request once the conditions hold.
     */
    public String lastDisplayedToastSessionId = null;

    public CaptureCommandHandler(ICaptureController captureController) {
        this.captureController = captureController;
    }

    /**
     * A session counts as new when its id differs from the remembered one: with "a" remembered,
     * "a" gives false and "b" gives true; a null id is new only if a non-null id is remembered.
     */
    public void checkAndShowDLPToastIfNeeded(Context context, String sessionId) {
        // Only show the toast if this is a completely new session
        boolean isNewSession =
                sessionId == null ? lastDisplayedToastSessionId != null
                        : !sessionId.equals(lastDisplayedToastSessionId);

        if (isNewSession && VrRuntimeService.isCameraDisabledByDevicePolicy(context)
                && VrRuntimeService.isPassthroughActive(context)) {
            Log.i(TAG,
                    "Screen capture starting with DLP: Camera feed excluded (camera disabled by organization)");
            VrRuntimeService.showDLPScreenCaptureBlockedToast(context);
            lastDisplayedToastSessionId = sessionId;
        }
    }

    /**
     * Sends Stop before restoring the inhibit state, matching the no-surface branch of the start
     * path.
     */
    public void handleStopCapture(String sessionId, Context context) {
        captureController.setScreenCaptureCmd(ScreenCaptureCmd.Stop.value);
        captureController.restoreInhibitState();
        TelemetryHelper.getInstance(context).logCaptureEvent(
                "vr_headset_metacam_capture_vrruntime_record_intent_stop", sessionId,
                String.valueOf(streamingSurface), null);
    }

    public void handleStartCaptureRequest(boolean liftCaptureInhibit, boolean captureAudio,
            boolean streamAudioWhenInhibited, boolean useEncoderSurface,
            Surface captureSurface, String sessionId, ScreenCaptureRequester requester,
            boolean stabilize, float rotationZeroX, float rotationZeroY, boolean isStabilize3D,
            float rotationQuaternionX, float rotationQuaternionY, float rotationQuaternionZ,
            float rotationQuaternionW, float aspectRatioFOVAdjustment, int screenCaptureEye,
            int rateDivisor, int rateNumerator, Context context, boolean usesHEVC,
            float bitrateMultiplier) {
        // Runs before any controller call, whether or not a surface was supplied.
        checkAndShowDLPToastIfNeeded(context, sessionId);

        /*
         * Start capture
         */
        streamingSurface = captureSurface;

        // The inhibit is lifted only when there is a surface to stream to; an audio-only request
        // leaves it unchanged.
        if (liftCaptureInhibit && captureSurface != null) {
            captureController.liftInhibitState();
        }

        // When useEncoderSurface is true the requester code is forced to MetacamNoAudio (6) and
        // requester is never read, so a null requester is only allowed in that case.
        captureController.setStreamingParams(streamingSurface, captureAudio,
                useEncoderSurface ? ScreenCaptureRequester.MetacamNoAudio.value
                                  : requester.value,
                sessionId, usesHEVC, bitrateMultiplier);

        // Start the capture or define audio capture
        if (captureSurface != null) {
            // Every video setting is applied before the Start command, so the controller already
            // has them when capture begins; the divisor is set before the rate.
            captureController.setStreamingRotationZeroAngleStabilizationParams(
                    stabilize, rotationZeroX, rotationZeroY);
            captureController.setStreamingRotation3DoFStabilizationParams(isStabilize3D,
                    rotationQuaternionX, rotationQuaternionY, rotationQuaternionZ,
                    rotationQuaternionW);
            captureController.setVideoCaptureAspectRatioFOVAdjustment(aspectRatioFOVAdjustment);
            captureController.setVideoCaptureEyeSelection(screenCaptureEye);
            captureController.setVideoCaptureRateDivisor(rateDivisor);
            captureController.setVideoCaptureRate(rateNumerator);
            captureController.setScreenCaptureCmd(ScreenCaptureCmd.Start.value);
            TelemetryHelper.getInstance(context).logCaptureEvent(
                    "vr_headset_metacam_capture_vrruntime_record_intent", sessionId,
                    String.valueOf(captureSurface), String.valueOf(true));
        } else {
            // With no surface, Audio (5) keeps streaming sound only; otherwise capture is stopped
            // as in handleStopCapture, but the telemetry adds "true" as its last argument.
            if (streamAudioWhenInhibited) {
                captureController.setScreenCaptureCmd(ScreenCaptureCmd.Audio.value);
            } else {
                captureController.setScreenCaptureCmd(ScreenCaptureCmd.Stop.value);
                captureController.restoreInhibitState();
                TelemetryHelper.getInstance(context).logCaptureEvent(
                        "vr_headset_metacam_capture_vrruntime_record_intent_stop", sessionId,
                        String.valueOf(captureSurface), String.valueOf(true));
            }
        }
    }

    /**
     * Each value is the integer sent through setScreenCaptureCmd.
     */
    public enum ScreenCaptureCmd {
        None(-1),
        Start(1),
        Stop(2),
        Photo(3),
        Cancel(4),
        Audio(5);

        public final int value;

        ScreenCaptureCmd(int value) {
            this.value = value;
        }
    }

    /**
     * Each value is the integer sent as the requester argument of setStreamingParams.
     */
    public enum ScreenCaptureRequester {
        NotApplicable(0),
        Horizon(1),
        Metacam(2),
        MagicIsland(3),
        ArCaptureService(4),
        ArBugReporter(5),
        MetacamNoAudio(6),
        AndroidSystem(7),
        ExternalDisplay(8);

        public final int value;

        ScreenCaptureRequester(int value) {
            this.value = value;
        }

        /**
         * Unknown process names map to NotApplicable (0), and a null name throws
         * NullPointerException from the String switch; MagicIsland and MetacamNoAudio are never
         * returned here.
         */
        public static ScreenCaptureRequester getScreenCaptureRequester(String requestingProcessName) {
            switch (requestingProcessName) {
                case HORIZON_PACKAGE_NAME:
                    return ScreenCaptureRequester.Horizon;
                case METACAM_PACKAGE_NAME:
                    return ScreenCaptureRequester.Metacam;
                case AR_CAPTURE_PACKAGE_NAME:
                    return ScreenCaptureRequester.ArCaptureService;
                case AR_BUG_REPORT_PACKAGE_NAME:
                    return ScreenCaptureRequester.ArBugReporter;
                case EXTERNAL_DISPLAY_PACKAGE_NAME:
                    return ScreenCaptureRequester.ExternalDisplay;
                case ANDROID_SYSTEM:
                    return ScreenCaptureRequester.AndroidSystem;
                default:
                    return NotApplicable;
            }
        }
    }
}
