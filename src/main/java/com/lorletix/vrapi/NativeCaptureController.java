package com.lorletix.vrapi;

import android.view.Surface;

/**
 * Stateless wrapper: every call goes straight to a static native method, so all instances share
 * one native capture state.
 */
public class NativeCaptureController implements ICaptureController {

  static {
    System.loadLibrary("vrruntime");
  }

  public NativeCaptureController() {}

  /**
   * The int argument is ignored; this constructor behaves exactly like the no-argument one.
   */
  public NativeCaptureController(int unused) {}

  @Override
  public void setScreenCaptureCmd(int type) {
    nativeSetScreenCaptureCmd(type);
  }

  @Override
  public void saveAbuseH264Buffer(String filename) {
    nativeSaveAbuseH264Buffer(filename);
  }

  /**
   * Values are passed to the native side by position, and its parameter names do not match these,
   * so changing the argument order changes what native code receives.
   */
  @Override
  public boolean setPhotoParams(Surface surface, float horizontalFOV, boolean highRes, boolean useBlackColor, boolean invertY, String coordSysTransform, boolean useShutterCallback, float postZoom, int jpegQuality) {
    return nativeSetPhotoParams(surface, horizontalFOV, highRes, useBlackColor, invertY, coordSysTransform, useShutterCallback, postZoom, jpegQuality);
  }

  /**
   * Passed by position: the native signature names its parameters differently, so keep this order
   * in step with it.
   */
  @Override
  public void setStreamingParams(Surface surface, boolean allowMicrophone, int bitrate, String uri, boolean hwEncode, float zoom) {
    nativeSetStreamingParams(surface, allowMicrophone, bitrate, uri, hwEncode, zoom);
  }

  @Override
  public void setVideoCaptureRate(int divisor) {
    nativeSetVideoCaptureRate(divisor);
  }

  /**
   * Goes to a different native entry point from setVideoCaptureRate, even though both take a
   * divisor here.
   */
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
  public void setStreamingRotation3DoFStabilizationParams(boolean enabled, float factor, float smoothSpeed, float threshold, float limit) {
    nativeSetStreamingRotation3DoFStabilizationParams(enabled, factor, smoothSpeed, threshold, limit);
  }

  @Override
  public void liftInhibitState() {
    nativeLiftInhibitState();
  }

  @Override
  public void restoreInhibitState() {
    nativeRestoreInhibitState();
  }

  @Override
  public boolean showCaptureGuide(int shapeType, float shapeRadius, float borderLuminance, int color, int lineWidth, int segments, int angle, int offset, int drawMode, int alpha, int flags, float borderAlpha) {
    return nativeShowCaptureGuide(shapeType, shapeRadius, borderLuminance, color, lineWidth, segments, angle, offset, drawMode, alpha, flags, borderAlpha);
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
  public void startAbuseCapture(int videoRate, int compressionRate, int ringSize) {
    nativeStartAbuseCapture(videoRate, compressionRate, ringSize);
  }

  @Override
  public void stopAbuseCapture() {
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
  public static native void nativeSetScreenCaptureCmd(int type);

  public static native boolean nativeSetPhotoParams(Surface photoSurface, float zoomX, boolean zoomY, boolean invertY, boolean useBlackColor, String coordSysTransform, boolean useShutterCallback, float postZoom, int jpegQuality);

  public static native boolean nativeHideCaptureGuide();

  public static native boolean nativeShowCaptureGuide(int mode, float posX, float posY, int drawType, int lineWidth, int marginX, int marginY, int forceUseCenterPointer, int color, int scale, int flags, float intensity);

  public static native void nativeLiftInhibitState();

  public static native void nativeRestoreInhibitState();

  public static native void nativeSetStreamingRotation3DoFStabilizationParams(boolean stereoEnabled, float startX, float startY, float endX, float endY);

  public static native void nativeSetStreamingRotationZeroAngleStabilizationParams(boolean stereoEnabled, float startX, float startY);

  public static native void nativeSetStreamingParams(Surface encodeFormat, boolean surface, int bitRate, String keyInterval, boolean recordDepth, float frameRate);

  public static native void nativeSetVideoCaptureAspectRatioFOVAdjustment(float mode);

  public static native void nativeSetVideoCaptureEyeSelection(int mode);

  public static native void nativeSetVideoCaptureRate(int type);

  public static native void nativeSetVideoCaptureRateDivisor(int selection);

  public static native void nativeSetUnauthorizedAccessCount(int compressionType);

  public static native void nativeStartAbuseCapture(int bitRate, int keyInterval, int appTag);

  public static native void nativeStopAbuseCapture();

  public static native void nativePauseAbuseCapture();

  public static native void nativeSaveAbuseH264Buffer(String path);
}
