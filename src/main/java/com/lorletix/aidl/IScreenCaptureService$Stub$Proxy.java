package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side that packs each call into a Parcel and sends it through mRemote. The codes passed to
 * transact must equal the TRANSACTION_ constants in IScreenCaptureService$Stub.
 */
public class IScreenCaptureService$Stub$Proxy implements IScreenCaptureService {
    /**
     * -1 means the remote version has not been fetched yet.
     */
    public int mCachedVersion;
    public IBinder mRemote;

    public IScreenCaptureService$Stub$Proxy(IBinder iBinder) {
        this.mCachedVersion = -1;
        this.mRemote = iBinder;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.lorletix.aidl.IScreenCaptureService";
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public int getInterfaceVersion() throws RemoteException {
        // Asks the remote end once and reuses the answer. A remote that reported -1 would be asked
        // again on every call.
        if (this.mCachedVersion == -1) {
            // Both parcels come from the platform pool and are recycled in finally, so they are
            // returned even when transact throws.
            Parcel obtain = Parcel.obtain(asBinder());
            Parcel obtain2 = Parcel.obtain();
            try {
                // The stub checks this token with enforceInterface before handling any code in its
                // call range.
                obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                ObjectUtils.transactVersion(this.mRemote, obtain, obtain2, 16777215);
                this.mCachedVersion = obtain2.readInt();
            } finally {
                obtain2.recycle();
                obtain.recycle();
            }
        }
        return this.mCachedVersion;
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public int getVersion() throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
            // transact returns false when the remote did not handle the code, which is reported as
            // an unimplemented method.
            if (this.mRemote.transact(1, obtain, obtain2, 0)) {
                // Rethrows any exception the service wrote into the reply before the result is
                // read.
                obtain2.readException();
                return obtain2.readInt();
            }
            throw new RemoteException("Method getVersion is unimplemented.");
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public boolean hideCaptureGuide() throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
            if (this.mRemote.transact(6, obtain, obtain2, 0)) {
                obtain2.readException();
                return obtain2.readBoolean();
            }
            throw new RemoteException("Method hideCaptureGuide is unimplemented.");
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public boolean showCaptureGuide(GuideConfiguration guideConfiguration) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
            // writeTypedObject writes a presence marker first, so a null configuration reaches the
            // service as null.
            obtain.writeTypedObject(guideConfiguration, 0);
            if (this.mRemote.transact(5, obtain, obtain2, 0)) {
                obtain2.readException();
                return obtain2.readBoolean();
            }
            throw new RemoteException("Method showCaptureGuide is unimplemented.");
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public ScreenCaptureError startScreenCapture(ScreenCaptureStartRequest screenCaptureStartRequest) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
            obtain.writeTypedObject(screenCaptureStartRequest, 0);
            if (!this.mRemote.transact(2, obtain, obtain2, 0)) {
                throw new RemoteException("Method startScreenCapture is unimplemented.");
            }
            obtain2.readException();
            // The reply can carry a null marker, in which case null is returned.
            return (ScreenCaptureError) obtain2.readTypedObject(ScreenCaptureError.CREATOR);
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public ScreenCaptureError startScreenshot(ScreenshotStartRequest screenshotStartRequest) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
            obtain.writeTypedObject(screenshotStartRequest, 0);
            if (!this.mRemote.transact(4, obtain, obtain2, 0)) {
                throw new RemoteException("Method startScreenshot is unimplemented.");
            }
            obtain2.readException();
            return (ScreenCaptureError) obtain2.readTypedObject(ScreenCaptureError.CREATOR);
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // com.lorletix.aidl.IScreenCaptureService
    public ScreenCaptureError stopScreenCapture(ScreenCaptureStopRequest screenCaptureStopRequest) throws RemoteException {
        Parcel obtain = Parcel.obtain(asBinder());
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
            obtain.writeTypedObject(screenCaptureStopRequest, 0);
            if (!this.mRemote.transact(3, obtain, obtain2, 0)) {
                throw new RemoteException("Method stopScreenCapture is unimplemented.");
            }
            obtain2.readException();
            return (ScreenCaptureError) obtain2.readTypedObject(ScreenCaptureError.CREATOR);
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
