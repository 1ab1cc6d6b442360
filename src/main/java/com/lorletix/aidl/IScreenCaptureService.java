package com.lorletix.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the screen capture service. getInterfaceVersion asks the remote end for its
 * version, which can differ from VERSION here.
 */
public interface IScreenCaptureService extends IInterface {
    public static final String DESCRIPTOR = "com.lorletix.aidl.IScreenCaptureService";
    public static final int VERSION = 7;

    int getInterfaceVersion() throws RemoteException;

    int getVersion() throws RemoteException;

    boolean hideCaptureGuide() throws RemoteException;

    boolean showCaptureGuide(GuideConfiguration guideConfiguration) throws RemoteException;

    ScreenCaptureError startScreenCapture(ScreenCaptureStartRequest screenCaptureStartRequest) throws RemoteException;

    ScreenCaptureError startScreenshot(ScreenshotStartRequest screenshotStartRequest) throws RemoteException;

    ScreenCaptureError stopScreenCapture(ScreenCaptureStopRequest screenCaptureStopRequest) throws RemoteException;
}
