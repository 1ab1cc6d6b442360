/*
 * Declares the controller that CaptureCommandHandler drives, covering abuse capture, the inhibit
 * state, streaming and video parameters, the capture command, one-off photos and the capture guide
 * overlay. The handler sets all parameters first and calls setScreenCaptureCmd last.
 */
package com.lorletix.vrapi;

import android.view.Surface;

public interface ICaptureController {
    void startAbuseCapture(int cameraResolution, int frameRate, int requestedCaptureSeconds);
    void pauseAbuseCapture();
    void saveAbuseH264Buffer(String filePath);
    void stopAbuseCapture();
    void setUnauthorizedAccessCount(int count);

    void liftInhibitState();
    void restoreInhibitState();

    /**
     * The handler passes a ScreenCaptureRequester code as screen_capture_requester.
     */
    void setStreamingParams(Surface surface, boolean stream_audio,
        int screen_capture_requester, String session_id, boolean force_hevc,
        float hevc_bitrate_scale);

    void setStreamingRotationZeroAngleStabilizationParams(
        boolean stabilize, float rotation_zero_euler_x, float rotation_zero_euler_y);

    void setStreamingRotation3DoFStabilizationParams(boolean stabilize,
        float rotation_quaternion_x, float rotation_quaternion_y, float rotation_quaternion_z,
        float rotation_quaternion_w);

    void setVideoCaptureAspectRatioFOVAdjustment(float adjustment);

    void setVideoCaptureEyeSelection(int eyeSelection);

    /**
     * The handler passes its rateNumerator here and its rateDivisor to setVideoCaptureRateDivisor.
     */
    void setVideoCaptureRate(int rate_log_pre_capture_buffer_or_video_bitrate);
    void setVideoCaptureRateDivisor(int divisor_log_post_capture_buffer_or_video_dummy_param);

    /**
     * Takes ScreenCaptureCmd values, for example 1 to start and 2 to stop.
     */
    void setScreenCaptureCmd(int cmd);

    // One-off photo capture method
    boolean setPhotoParams(Surface surface, float delay, boolean showIndicator,
            boolean skipPassthrough, boolean playShutterSound, String sessionId,
            boolean multiModal, float yOffset, int eyeSelection);

    boolean showCaptureGuide(int eyeSelection, float xOffset, float yOffset, int widthPx,
            int heightPx, int lineThicknessPx, int cornerRadiusPx, int cornerWidthPx, int cornerHeightPx,
            int colorARGB, int colorOverlay, float insetScale);

    boolean hideCaptureGuide();
}
