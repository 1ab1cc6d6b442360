package com.lorletix.vrapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenCaptureService extends Service {
  public static final int DEFAULT_CAPTURE_FRAME_DIVISOR = 3;
  public static final int DEFAULT_CAPTURE_FRAME_RATE = -1;
  public static final String TAG = "com.lorletix.vrapi.ScreenCaptureService";

  @Override
  public IBinder onBind(Intent intent) {
    NativeCaptureController nativeCapture = new NativeCaptureController(0);
    CaptureCommandHandler captureCommandHandler = new CaptureCommandHandler(nativeCapture);
    return new ScreenCaptureService$ScreenCaptureServiceBinder(this, captureCommandHandler);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
