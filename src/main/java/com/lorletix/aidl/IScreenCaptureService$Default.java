package com.lorletix.aidl;

import android.os.IBinder;

/**
 * No-op implementation in which every call does nothing and returns 0, false or null, and asBinder
 * is null. Callers get a null ScreenCaptureError and a false guide result.
 */
public class IScreenCaptureService$Default implements IScreenCaptureService {
    @Override // android.os.IInterface
    public IBinder asBinder() {
        return null;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public int getInterfaceVersion() {
        return 0;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public int getVersion() {
        return 0;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public boolean hideCaptureGuide() {
        return false;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public boolean showCaptureGuide(GuideConfiguration guideConfiguration) {
        return false;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public ScreenCaptureError startScreenCapture(ScreenCaptureStartRequest screenCaptureStartRequest) {
        return null;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public ScreenCaptureError startScreenshot(ScreenshotStartRequest screenshotStartRequest) {
        return null;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public ScreenCaptureError stopScreenCapture(ScreenCaptureStopRequest screenCaptureStopRequest) {
        return null;
    }
}
