package com.facebook.mobileconfigservice.service;

import app.broadcast.actions.SubscribeTask;
import app.broadcast.actions.SubscribeKeyTask;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.facebook.mobileconfigservice.client.base.SubscribeCallbackBinder;

import java.util.ArrayList;

/**
 * The binder the client hands the config service with a subscribe. The service calls it back by
 * transaction code (1 subscribed, 2 failed with a message, 3 configs changed), so it declares no
 * call methods.
 */
public interface IMobileConfigSubscribeCallback extends IInterface {
    String DESCRIPTOR = "com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback";

    public static abstract class Stub extends Binder implements IMobileConfigSubscribeCallback {
        /**
         * Attaching the descriptor lets queryLocalInterface return this object to in-process callers.
         */
        public Stub() {
            attachInterface(this, "com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback");
        }

        public static IMobileConfigSubscribeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback");
            if (localInterface != null && (localInterface instanceof IMobileConfigSubscribeCallback)) {
                return (IMobileConfigSubscribeCallback) localInterface;
            }
            Proxy proxy = new Proxy();
            proxy.binder = binder;
            return proxy;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to IBinder.LAST_CALL_TRANSACTION are user calls. The interface token is checked
            // before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback");
                if (code == 1) {
                    // Assumes every instance is SubscribeCallbackBinder. Any other subclass throws
                    // ClassCastException here.
                    SubscribeCallbackBinder client = (SubscribeCallbackBinder) this;
                    client.owner.executor.executeOnBackgroundThread(new SubscribeTask(client));
                    return true;
                } else if (code == 2) {
                    String errorMessage = data.readString();
                    SubscribeCallbackBinder client = (SubscribeCallbackBinder) this;
                    client.owner.executor.executeOnBackgroundThread(new SubscribeKeyTask(client, errorMessage));
                    return true;
                } else if (code == 3) {
                    // Code 3 calls the owner's listener directly on the binder thread. Codes 1 and 2
                    // go to a background executor instead.
                    ArrayList<String> configNamesChanged = data.createStringArrayList();
                    ((SubscribeCallbackBinder) this).owner.listener.onConfigsChanged(configNamesChanged);
                    return true;
                }
            } else if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback");
                return true;
            }
            // Unknown codes, including unhandled ones in range, fall back to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a remote callback binder. It declares no call methods, only asBinder.
         */
        public static final class Proxy implements IMobileConfigSubscribeCallback {
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
