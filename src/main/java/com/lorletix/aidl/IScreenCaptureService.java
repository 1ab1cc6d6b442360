package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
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
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getInterfaceVersion() {
            return 0;
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public boolean hideCaptureGuide() {
            return false;
        }

        @Override
        public boolean showCaptureGuide(GuideConfiguration guideConfiguration) {
            return false;
        }

        @Override
        public ScreenCaptureError startScreenCapture(ScreenCaptureStartRequest screenCaptureStartRequest) {
            return null;
        }

        @Override
        public ScreenCaptureError startScreenshot(ScreenshotStartRequest screenshotStartRequest) {
            return null;
        }

        @Override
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

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 up to the getInterfaceVersion code must carry the interface token, and
            // enforceInterface throws on a mismatch. Outside that range only code 1598968902 is
            // answered here, by writing the descriptor.
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > IBinder.LAST_CALL_TRANSACTION) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString("com.lorletix.aidl.IScreenCaptureService");
                    return true;
                }
            } else {
                data.enforceInterface("com.lorletix.aidl.IScreenCaptureService");
            }
            // Handled before the switch because its code is not among the switch cases.
            if (code == TRANSACTION_getInterfaceVersion) {
                reply.writeNoException();
                reply.writeInt(getInterfaceVersion());
                return true;
            }
            switch (code) {
                case TRANSACTION_getVersion:
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_startScreenCapture: {
                    ScreenCaptureStartRequest startRequest = (ScreenCaptureStartRequest) data.readTypedObject(ScreenCaptureStartRequest.CREATOR);
                    // Rejects a request parcel that still holds bytes after the argument.
                    data.enforceNoDataAvail();
                    ScreenCaptureError result = startScreenCapture(startRequest);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_stopScreenCapture: {
                    ScreenCaptureStopRequest stopRequest = (ScreenCaptureStopRequest) data.readTypedObject(ScreenCaptureStopRequest.CREATOR);
                    data.enforceNoDataAvail();
                    ScreenCaptureError result = stopScreenCapture(stopRequest);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_startScreenshot: {
                    ScreenshotStartRequest screenshotRequest = (ScreenshotStartRequest) data.readTypedObject(ScreenshotStartRequest.CREATOR);
                    data.enforceNoDataAvail();
                    ScreenCaptureError result = startScreenshot(screenshotRequest);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_showCaptureGuide: {
                    GuideConfiguration guideConfiguration = (GuideConfiguration) data.readTypedObject(GuideConfiguration.CREATOR);
                    data.enforceNoDataAvail();
                    boolean result = showCaptureGuide(guideConfiguration);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_hideCaptureGuide:
                    boolean result = hideCaptureGuide();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                default:
                    // Codes not handled here go to Binder. When it returns false, the proxy raises its
                    // unimplemented error.
                    return super.onTransact(code, data, reply, flags);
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

            public Proxy(IBinder remote) {
                this.mCachedVersion = -1;
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lorletix.aidl.IScreenCaptureService";
            }

            @Override
            public int getInterfaceVersion() throws RemoteException {
                // Asks the remote end once and reuses the answer. A remote that reported -1 would be asked
                // again on every call.
                if (this.mCachedVersion == -1) {
                    // Both parcels come from the platform pool and are recycled in finally, so they are
                    // returned even when transact throws.
                    Parcel data = Parcel.obtain(asBinder());
                    Parcel reply = Parcel.obtain();
                    try {
                        // The stub checks this token with enforceInterface before handling any code in its
                        // call range.
                        data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                        ObjectUtils.transact(this.mRemote, data, reply, TRANSACTION_getInterfaceVersion);
                        this.mCachedVersion = reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
                return this.mCachedVersion;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                    // transact returns false when the remote did not handle the code, which is reported as
                    // an unimplemented method.
                    if (this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0)) {
                        // Rethrows any exception the service wrote into the reply before the result is
                        // read.
                        reply.readException();
                        return reply.readInt();
                    }
                    throw new RemoteException("Method getVersion is unimplemented.");
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hideCaptureGuide() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                    if (this.mRemote.transact(TRANSACTION_hideCaptureGuide, data, reply, 0)) {
                        reply.readException();
                        return reply.readBoolean();
                    }
                    throw new RemoteException("Method hideCaptureGuide is unimplemented.");
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean showCaptureGuide(GuideConfiguration guideConfiguration) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                    // writeTypedObject writes a presence marker first, so a null configuration reaches the
                    // service as null.
                    data.writeTypedObject(guideConfiguration, 0);
                    if (this.mRemote.transact(TRANSACTION_showCaptureGuide, data, reply, 0)) {
                        reply.readException();
                        return reply.readBoolean();
                    }
                    throw new RemoteException("Method showCaptureGuide is unimplemented.");
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ScreenCaptureError startScreenCapture(ScreenCaptureStartRequest screenCaptureStartRequest) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                    data.writeTypedObject(screenCaptureStartRequest, 0);
                    if (!this.mRemote.transact(TRANSACTION_startScreenCapture, data, reply, 0)) {
                        throw new RemoteException("Method startScreenCapture is unimplemented.");
                    }
                    reply.readException();
                    // The reply can carry a null marker, in which case null is returned.
                    return (ScreenCaptureError) reply.readTypedObject(ScreenCaptureError.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ScreenCaptureError startScreenshot(ScreenshotStartRequest screenshotStartRequest) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                    data.writeTypedObject(screenshotStartRequest, 0);
                    if (!this.mRemote.transact(TRANSACTION_startScreenshot, data, reply, 0)) {
                        throw new RemoteException("Method startScreenshot is unimplemented.");
                    }
                    reply.readException();
                    return (ScreenCaptureError) reply.readTypedObject(ScreenCaptureError.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ScreenCaptureError stopScreenCapture(ScreenCaptureStopRequest screenCaptureStopRequest) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorletix.aidl.IScreenCaptureService");
                    data.writeTypedObject(screenCaptureStopRequest, 0);
                    if (!this.mRemote.transact(TRANSACTION_stopScreenCapture, data, reply, 0)) {
                        throw new RemoteException("Method stopScreenCapture is unimplemented.");
                    }
                    reply.readException();
                    return (ScreenCaptureError) reply.readTypedObject(ScreenCaptureError.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
