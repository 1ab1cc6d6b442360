/*
 * Runs a bound Android service that exposes an AIDL screen-capture interface. Each bind builds a
 * native capture controller, wraps it in a command handler and hands both to a binder. The binder
 * turns parcelable requests into handler and controller calls, and all of them reach the same
 * captureController. Guide calls report a RuntimeException as a logged false. Start and stop calls
 * report it as a ScreenCaptureError, with null meaning success.
 */
package com.lorletix.vrapi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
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

import java.util.Arrays;

public class ScreenCaptureService extends Service {
  /**
   * Divisor used unless the request picks frame-rate mode 1.
   */
  public static final int DEFAULT_CAPTURE_FRAME_DIVISOR = 3;
  /**
   * Rate used unless the request picks frame-rate mode 0.
   */
  public static final int DEFAULT_CAPTURE_FRAME_RATE = -1;
  public static final String TAG = "com.lorletix.vrapi.ScreenCaptureService";

  @Override
  public IBinder onBind(Intent intent) {
    // Each onBind call creates its own controller and handler, so binders from separate binds do
    // not share capture state.
    NativeCaptureController nativeCapture = new NativeCaptureController(0);
    CaptureCommandHandler captureCommandHandler = new CaptureCommandHandler(nativeCapture);
    return new ScreenCaptureServiceBinder(this, captureCommandHandler);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Keeps the service context for package lookups and for the handler calls that need a Context.
   */
  public static final class ScreenCaptureServiceBinder extends IScreenCaptureService.Stub {
    public final CaptureCommandHandler captureCommandHandler;
    public final Context context;

    public ScreenCaptureServiceBinder(
        Context context, CaptureCommandHandler captureCommandHandler) {
      this.context = context;
      this.captureCommandHandler = captureCommandHandler;
    }

    @Override
    public boolean hideCaptureGuide() {
      context.getPackageManager().getNameForUid(Binder.getCallingUid());

      try {
        // The RuntimeException is caught so it is logged and reported as false instead of being
        // thrown back to the binder caller.
        return captureCommandHandler.captureController.hideCaptureGuide();
      } catch (RuntimeException e) {
        Log.e(ScreenCaptureService.TAG, "hideCaptureGuide caught error", e);
        return false;
      }
    }

    @Override
    public boolean showCaptureGuide(GuideConfiguration guideConfiguration) {
      context.getPackageManager().getNameForUid(Binder.getCallingUid());

      try {
        // The guide fields are passed by position, so their order must match the controller's
        // parameter order.
        return captureCommandHandler.captureController.showCaptureGuide(
            guideConfiguration.eyeSelection,
            guideConfiguration.xOffset,
            guideConfiguration.yOffset,
            guideConfiguration.widthPx,
            guideConfiguration.heightPx,
            guideConfiguration.lineThicknessPx,
            guideConfiguration.cornerRadiusPx,
            guideConfiguration.cornerWidthPx,
            guideConfiguration.cornerHeightPx,
            guideConfiguration.colorARGB,
            guideConfiguration.colorOverlay,
            guideConfiguration.insetScale);
      } catch (RuntimeException e) {
        Log.e(ScreenCaptureService.TAG, "showCaptureGuide caught error", e);
        return false;
      }
    }

    @Override
    public ScreenCaptureError startScreenCapture(
        ScreenCaptureStartRequest request) {
      // The caller's package name is looked up from its binder uid and then mapped to the
      // requester passed to the handler.
      String callingPackageName =
          context.getPackageManager().getNameForUid(Binder.getCallingUid());

      try {
        // A missing block is replaced by a default-constructed parcelable, so the field reads
        // below work on its default values.
        StabilizationParameters stabilizationParams =
            request.stabilizationParameters != null
                ? request.stabilizationParameters
                : new StabilizationParameters();

        FrameRateParameters frameRateParams =
            request.frameRateParameters != null
                ? request.frameRateParameters
                : new FrameRateParameters();
        // For example, mode 0 with value 30 gives rate 30 and divisor 3. Mode 1 with value 2 gives
        // divisor 2 and rate -1. Any other mode keeps 3 and -1.
        byte frameRateMode = frameRateParams.mode;
        int frameRateDivisor = ScreenCaptureService.DEFAULT_CAPTURE_FRAME_DIVISOR;
        int captureFrameRate = ScreenCaptureService.DEFAULT_CAPTURE_FRAME_RATE;

        // Mode 0 sets an explicit frame rate, mode 1 sets a frame divisor
        if (frameRateMode == 0) {
          captureFrameRate = frameRateParams.value;
        } else if (frameRateMode == 1) {
          frameRateDivisor = frameRateParams.value;
        }

        PrivacyParameters privacyParameters = request.privacyParameters;
        // The indicator flag is the inverse of hideCaptureIndicator. The third and fourth flags
        // are fixed to true and false for every request.
        captureCommandHandler.handleStartCaptureRequest(
            privacyParameters.liftInhibit,
            !privacyParameters.hideCaptureIndicator,
            true,
            false,
            request.surface,
            request.captureSessionId,
            CaptureCommandHandler.ScreenCaptureRequester.getScreenCaptureRequester(callingPackageName),
            stabilizationParams.rotationRollAngleStabilEnabled,
            stabilizationParams.stabilZeroRollDegrees,
            stabilizationParams.stabilZeroRollSmooth,
            stabilizationParams.rotation3DoFStabilEnabled,
            stabilizationParams.stabilSlerpSpeed,
            stabilizationParams.stabilDeadZoneSpeedPerc,
            stabilizationParams.stabilDeadZoneAngularRadius,
            stabilizationParams.stabilFOVCropDegrees,
            request.videoCaptureAspectRatioFovAdjust,
            request.eyeSelection,
            frameRateDivisor,
            captureFrameRate,
            context,
            request.isAsyncBufferSwapEnabled,
            request.yOffset);
      } catch (RuntimeException e) {
        Log.e(ScreenCaptureService.TAG, "startScreenCapture caught error", e);
        return createScreenCaptureError(e);
      }
      // A null result tells the caller the start succeeded.
      return null;
    }

    @Override
    public ScreenCaptureError startScreenshot(
        ScreenshotStartRequest request) {
      // With a null surface, error stays null and the call returns without taking a photo.
      ScreenCaptureError error = null;
      Surface textureSurface = request.surface;
      ICaptureController captureController = captureCommandHandler.captureController;

      if (textureSurface != null) {
        captureCommandHandler.checkAndShowDLPToastIfNeeded(context, request.sessionId);
        // The photo parameters must be accepted before the Photo command is issued. If they are
        // rejected, an error is returned and no command is sent.
        if (!captureController.setPhotoParams(
            textureSurface,
            request.delayS,
            request.isShowIndicator,
            request.isSkipPassthrough,
            request.isPlayShutterSound,
            request.sessionId,
            request.isMultiModal,
            request.yOffset,
            request.eyeSelection)) {
          error = createScreenCaptureError(new Exception("Failed to set photo params"));
        } else {
          // Sends the Photo command's numeric value to the controller, which starts the screenshot
          // set up above.
          captureController.setScreenCaptureCmd(CaptureCommandHandler.ScreenCaptureCmd.Photo.value);
        }
      }
      return error;
    }

    @Override
    public ScreenCaptureError stopScreenCapture(
        ScreenCaptureStopRequest request) {
      ScreenCaptureError error = null;
      context.getPackageManager().getNameForUid(Binder.getCallingUid());

      try {
        // The session id picks the capture to stop. A RuntimeException is converted into an error
        // result below.
        captureCommandHandler.handleStopCapture(request.captureSessionId, context);
      } catch (RuntimeException e) {
        Log.e(ScreenCaptureService.TAG, "stopScreenCapture caught error", e);
        error = createScreenCaptureError(e);
      }
      return error;
    }

    @Override
    public int getVersion() {
      return VERSION;
    }

    @Override
    public final int getInterfaceVersion() {
      // Delegates to getVersion so both methods report the same number.
      return getVersion();
    }

    /**
     * Copies the exception's message, which can be null, and flattens its stack trace into one
     * string that can travel in the parcelable.
     */
    private ScreenCaptureError createScreenCaptureError(Exception e) {
      ScreenCaptureError screenCaptureError = new ScreenCaptureError();
      screenCaptureError.message = e.getMessage();
      screenCaptureError.stackTrace = Arrays.toString(e.getStackTrace());
      return screenCaptureError;
    }
  }
}
