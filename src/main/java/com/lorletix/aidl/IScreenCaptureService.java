package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

    /**
     * No-op implementation in which every call does nothing and returns 0, false or null, and asBinder
     * is null. Callers get a null ScreenCaptureError and a false guide result.
     */
    public class Default implements IScreenCaptureService {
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

    /**
     * Service-side base class. An implementation extends it, and onTransact maps each code back to the
     * matching method.
     */
    public abstract class Stub extends Binder implements IScreenCaptureService {
        public static final int TRANSACTION_getInterfaceVersion = 16777215;
        public static final int TRANSACTION_getVersion = 1;
        public static final int TRANSACTION_hideCaptureGuide = 6;
        public static final int TRANSACTION_showCaptureGuide = 5;
        public static final int TRANSACTION_startScreenCapture = 2;
        public static final int TRANSACTION_startScreenshot = 4;
        public static final int TRANSACTION_stopScreenCapture = 3;

        public Stub() {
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
            return new Proxy(iBinder);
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

        /**
         * Client side that packs each call into a Parcel and sends it through mRemote. The codes passed to
         * transact must equal the TRANSACTION_ constants in Stub.
         */
        public static class Proxy implements IScreenCaptureService {
            /**
             * -1 means the remote version has not been fetched yet.
             */
            public int mCachedVersion;
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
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
    }
}
