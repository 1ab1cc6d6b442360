/*
 * Bridges the ICaptureController interface to the vrruntime native library by forwarding each
 * interface method's arguments unchanged to a matching static native method, and returning that
 * method's boolean result where there is one. The static initializer loads the library when the
 * class is initialized, so the natives are linked before any instance method runs. No Java-side
 * fields exist, so all capture state lives on the native side, and instances differ in nothing.
 */
package com.lorletix.vrapi;

import android.view.Surface;

public class NativeCaptureController implements ICaptureController {

  static {
    // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError, class
    // initialization fails, and later uses of this class fail as well.
    System.loadLibrary("vrruntime");
  }

  public NativeCaptureController() {}

  /**
   * The int argument is ignored, so this builds the same object as the no-argument constructor.
   */
  public NativeCaptureController(int unused) {}

  @Override
  public void setScreenCaptureCmd(int cmd) {
    // The target is static, so which instance receives the call makes no difference to what
    // reaches native code.
    nativeSetScreenCaptureCmd(cmd);
  }

  @Override
  public void saveAbuseH264Buffer(String filePath) {
    nativeSaveAbuseH264Buffer(filePath);
  }

  @Override
  public boolean setPhotoParams(Surface surface, float delay, boolean showIndicator, boolean skipPassthrough, boolean playShutterSound, String sessionId, boolean multiModal, float yOffset, int eyeSelection) {
    // The native boolean is returned as is, and no null check on surface or sessionId happens in
    // Java before the hand-off.
    return nativeSetPhotoParams(surface, delay, showIndicator, skipPassthrough, playShutterSound, sessionId, multiModal, yOffset, eyeSelection);
  }

  @Override
  public void setStreamingParams(Surface surface, boolean streamAudio, int screenCaptureRequester, String sessionId, boolean forceHevc, float hevcBitrateScale) {
    // Arguments are passed in the interface's order. Reordering parameters here or in the native
    // declaration without the other would send values to the wrong slots.
    nativeSetStreamingParams(surface, streamAudio, screenCaptureRequester, sessionId, forceHevc, hevcBitrateScale);
  }

  @Override
  public void setVideoCaptureRate(int rate) {
    nativeSetVideoCaptureRate(rate);
  }

  @Override
  public void setVideoCaptureRateDivisor(int divisor) {
    nativeSetVideoCaptureRateDivisor(divisor);
  }

  @Override
  public void setVideoCaptureEyeSelection(int selection) {
    nativeSetVideoCaptureEyeSelection(selection);
  }

  @Override
  public void setVideoCaptureAspectRatioFOVAdjustment(float ratio) {
    nativeSetVideoCaptureAspectRatioFOVAdjustment(ratio);
  }

  @Override
  public void setStreamingRotationZeroAngleStabilizationParams(boolean enabled, float yawAngle, float smoothSpeed) {
    nativeSetStreamingRotationZeroAngleStabilizationParams(enabled, yawAngle, smoothSpeed);
  }

  @Override
  public void setStreamingRotation3DoFStabilizationParams(boolean enabled, float x, float y, float z, float w) {
    nativeSetStreamingRotation3DoFStabilizationParams(enabled, x, y, z, w);
  }

  @Override
  public void liftInhibitState() {
    // Nothing in Java records whether lift was called, so restore can run without a prior lift.
    // Any pairing is kept by callers or by native code.
    nativeLiftInhibitState();
  }

  @Override
  public void restoreInhibitState() {
    nativeRestoreInhibitState();
  }

  @Override
  public boolean showCaptureGuide(int eyeSelection, float xOffset, float yOffset, int widthPx, int heightPx, int lineThicknessPx, int cornerRadiusPx, int cornerWidthPx, int cornerHeightPx, int colorARGB, int colorOverlay, float insetScale) {
    // Twelve values go across positionally, many of them ints. Swapping two same-typed arguments,
    // such as widthPx and heightPx, still compiles and silently changes the guide drawn.
    return nativeShowCaptureGuide(eyeSelection, xOffset, yOffset, widthPx, heightPx, lineThicknessPx, cornerRadiusPx, cornerWidthPx, cornerHeightPx, colorARGB, colorOverlay, insetScale);
  }

  @Override
  public boolean hideCaptureGuide() {
    return nativeHideCaptureGuide();
  }

  @Override
  public void setUnauthorizedAccessCount(int count) {
    nativeSetUnauthorizedAccessCount(count);
  }

  @Override
  public void startAbuseCapture(int cameraResolution, int frameRate, int requestedCaptureSeconds) {
    // Java does not check the ranges of resolution, frame rate or seconds; native code receives
    // them exactly as given.
    nativeStartAbuseCapture(cameraResolution, frameRate, requestedCaptureSeconds);
  }

  @Override
  public void stopAbuseCapture() {
    // Start, stop and pause keep no Java state, so any call order reaches native code unfiltered.
    nativeStopAbuseCapture();
  }

  @Override
  public void pauseAbuseCapture() {
    nativePauseAbuseCapture();
  }

  /**
   * Static natives need the native library linked first; the class's static block links
   * libvrruntime before any of these can run.
   */
  public static native void nativeSetScreenCaptureCmd(int cmd);

  /**
   * Being public and static, these natives can also be called directly, without an instance or the
   * interface.
   */
  public static native boolean nativeSetPhotoParams(Surface surface, float delay, boolean showIndicator, boolean skipPassthrough, boolean playShutterSound, String sessionId, boolean multiModal, float yOffset, int eyeSelection);

  public static native boolean nativeHideCaptureGuide();

  public static native boolean nativeShowCaptureGuide(int eyeSelection, float xOffset, float yOffset, int widthPx, int heightPx, int lineThicknessPx, int cornerRadiusPx, int cornerWidthPx, int cornerHeightPx, int colorARGB, int colorOverlay, float insetScale);

  public static native void nativeLiftInhibitState();

  public static native void nativeRestoreInhibitState();

  public static native void nativeSetStreamingRotation3DoFStabilizationParams(boolean enabled, float x, float y, float z, float w);

  public static native void nativeSetStreamingRotationZeroAngleStabilizationParams(boolean enabled, float yawAngle, float smoothSpeed);

  public static native void nativeSetStreamingParams(Surface surface, boolean streamAudio, int screenCaptureRequester, String sessionId, boolean forceHevc, float hevcBitrateScale);

  public static native void nativeSetVideoCaptureAspectRatioFOVAdjustment(float ratio);

  public static native void nativeSetVideoCaptureEyeSelection(int selection);

  public static native void nativeSetVideoCaptureRate(int rate);

  public static native void nativeSetVideoCaptureRateDivisor(int divisor);

  public static native void nativeSetUnauthorizedAccessCount(int count);

  public static native void nativeStartAbuseCapture(int cameraResolution, int frameRate, int requestedCaptureSeconds);

  public static native void nativeStopAbuseCapture();

  public static native void nativePauseAbuseCapture();

  public static native void nativeSaveAbuseH264Buffer(String path);
}
