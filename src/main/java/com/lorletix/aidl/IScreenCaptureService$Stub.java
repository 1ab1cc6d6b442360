package com.lorletix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base class. An implementation extends it, and onTransact maps each code back to the
 * matching method.
 */
public abstract class IScreenCaptureService$Stub extends Binder implements IScreenCaptureService {
    public static final int TRANSACTION_getInterfaceVersion = 16777215;
    public static final int TRANSACTION_getVersion = 1;
    public static final int TRANSACTION_hideCaptureGuide = 6;
    public static final int TRANSACTION_showCaptureGuide = 5;
    public static final int TRANSACTION_startScreenCapture = 2;
    public static final int TRANSACTION_startScreenshot = 4;
    public static final int TRANSACTION_stopScreenCapture = 3;

    public IScreenCaptureService$Stub() {
        attachInterface(this, "com.lorletix.aidl.IScreenCaptureService");
    }

    /**
     * Returns the local object directly when the binder lives in this process, so calls skip
     * parceling. Otherwise the binder is wrapped in a proxy, and a null binder gives null.
     */
    public static IScreenCaptureService asInterface(IBinder iBinder) {
        IInterface queryLocalInterface;
        if (iBinder == null) {
            return null;
        }
        if ((queryLocalInterface = iBinder.queryLocalInterface("com.lorletix.aidl.IScreenCaptureService")) != null && (queryLocalInterface instanceof IScreenCaptureService)) {
            return (IScreenCaptureService) queryLocalInterface;
        }
        return new IScreenCaptureService$Stub$Proxy(iBinder);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes from 1 up to the getInterfaceVersion code must carry the interface token, and
        // enforceInterface throws on a mismatch. Outside that range only code 1598968902 is
        // answered here, by writing the descriptor.
        if (i < 1 || i > 16777215) {
            if (i == 1598968902) {
                parcel2.writeString("com.lorletix.aidl.IScreenCaptureService");
                return true;
            }
        } else {
            parcel.enforceInterface("com.lorletix.aidl.IScreenCaptureService");
        }
        // Handled before the switch because its code is not among the switch cases.
        if (i == 16777215) {
            parcel2.writeNoException();
            parcel2.writeInt(getInterfaceVersion());
            return true;
        }
        switch (i) {
            case 1:
                int version = getVersion();
                parcel2.writeNoException();
                parcel2.writeInt(version);
                return true;
            case 2: {
                ScreenCaptureStartRequest startRequest = (ScreenCaptureStartRequest) parcel.readTypedObject(ScreenCaptureStartRequest.CREATOR);
                // Rejects a request parcel that still holds bytes after the argument.
                parcel.enforceNoDataAvail();
                ScreenCaptureError startScreenCapture = startScreenCapture(startRequest);
                parcel2.writeNoException();
                parcel2.writeTypedObject(startScreenCapture, 1);
                return true;
            }
            case 3: {
                ScreenCaptureStopRequest stopRequest = (ScreenCaptureStopRequest) parcel.readTypedObject(ScreenCaptureStopRequest.CREATOR);
                parcel.enforceNoDataAvail();
                ScreenCaptureError stopScreenCapture = stopScreenCapture(stopRequest);
                parcel2.writeNoException();
                parcel2.writeTypedObject(stopScreenCapture, 1);
                return true;
            }
            case 4: {
                ScreenshotStartRequest screenshotRequest = (ScreenshotStartRequest) parcel.readTypedObject(ScreenshotStartRequest.CREATOR);
                parcel.enforceNoDataAvail();
                ScreenCaptureError startScreenshot = startScreenshot(screenshotRequest);
                parcel2.writeNoException();
                parcel2.writeTypedObject(startScreenshot, 1);
                return true;
            }
            case 5: {
                GuideConfiguration guideConfiguration = (GuideConfiguration) parcel.readTypedObject(GuideConfiguration.CREATOR);
                parcel.enforceNoDataAvail();
                boolean showCaptureGuide = showCaptureGuide(guideConfiguration);
                parcel2.writeNoException();
                parcel2.writeBoolean(showCaptureGuide);
                return true;
            }
            case 6:
                boolean hideCaptureGuide = hideCaptureGuide();
                parcel2.writeNoException();
                parcel2.writeBoolean(hideCaptureGuide);
                return true;
            default:
                // Codes not handled here go to Binder. When it returns false, the proxy raises its
                // unimplemented error.
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
