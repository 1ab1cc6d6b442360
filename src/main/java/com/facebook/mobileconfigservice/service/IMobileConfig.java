/*
 * Client side of a binder interface for fetching and subscribing to mobile configuration held by
 * another process. Stub.asInterface turns an IBinder into an IMobileConfig: the local object when
 * one is registered in this process, otherwise a Proxy around the binder. Each Proxy method fills
 * a fresh data Parcel with its arguments in a fixed order and sends it with its own transaction
 * code. It then returns both parcels to the pool. Subscribe variants also pass a callback binder
 * so the service can reach the caller later; fetch variants do not.
 */
package com.facebook.mobileconfigservice.service;

import app.broadcast.actions.ObjectUtils;
import app.broadcast.actions.ParamsMapWriter;
import app.broadcast.actions.RawMapWriter;
import app.broadcast.actions.ParamsMapWriterAlt;
import app.broadcast.actions.RawSubscribeMapWriter;
import app.broadcast.actions.SubscribeParamsMapWriter;
import app.broadcast.actions.ThrowHelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

public interface IMobileConfig extends IInterface {
    /**
     * Used as the interface token at the head of the typed calls and as the lookup key in
     * asInterface; an AIDL service normally checks the token against its own descriptor, so both
     * sides must match exactly.
     */
    String DESCRIPTOR = "com.facebook.mobileconfigservice.service.IMobileConfig";

    void fetchConfigs(ParamsMapWrapper configsParams, ParamsMapWrapper addConfigParams, Map paramValueOverrides) throws RemoteException;

    void fetchRaw(Map paramValueClassMap, byte[] bloks_params, byte[] bloks_features, byte[] previous_schema) throws RemoteException;

    void subscribe(IMobileConfigSubscribeCallback callback, ParamsMapWrapper configsParams, Map sessionInfo) throws RemoteException;

    void subscribeRaw(IMobileConfigSubscribeCallback callback, Map paramValueClassMap, byte[] bloks_params, byte[] bloks_features, byte[] previous_schema) throws RemoteException;

    void subscribeWithBothParams(IMobileConfigSubscribeCallback callback, ParamsMapWrapper configsParams, ParamsMapWrapper addConfigParams, Map sessionInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements IMobileConfig {
        public Stub() {
            throw ThrowHelper.createAndThrow();
        }

        /**
         * Returns null for a null binder. For a binder living in this process, queryLocalInterface
         * yields the implementing object, which is then called directly with no parceling; any
         * other binder is wrapped in a new Proxy.
         */
        public static IMobileConfig asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.facebook.mobileconfigservice.service.IMobileConfig");
            if (localInterface != null && (localInterface instanceof IMobileConfig)) {
                return (IMobileConfig) localInterface;
            }
            // Proxy takes no constructor argument, so the binder field must be set before any call
            // goes through it.
            Proxy proxy = new Proxy();
            proxy.binder = binder;
            return proxy;
        }

        public static final class Proxy implements IMobileConfig {
            public IBinder binder;

            /**
             * Writes a presence flag before the object: 1 followed by its own fields, or just 0
             * for null, so the reader knows whether a body follows. For ParamsMapWrapper the body
             * is its three byte arrays.
             */
            public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
                if (parcelable != null) {
                    parcel.writeInt(1);
                    parcelable.writeToParcel(parcel, 0);
                    return;
                }
                parcel.writeInt(0);
            }

            @Override
            public final void subscribe(IMobileConfigSubscribeCallback callback, ParamsMapWrapper configsParams, Map sessionInfo) throws RemoteException {
                // Parcels come from a shared pool; the finally block returns both even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.mobileconfigservice.service.IMobileConfig");
                    // Write order is the wire format, and the service reads in the same order:
                    // wrapper, then map, then callback. Reordering these lines breaks the call.
                    writeParcelable(data, configsParams);
                    // Map encoding shared by all methods here: -1 marks a null map, otherwise the
                    // entry count comes before the entries written by the forEach writer; an empty
                    // map is sent as 0 with no entries.
                    if (sessionInfo == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(sessionInfo.size());
                        sessionInfo.forEach(new ParamsMapWriter(data));
                    }
                    // Sends the callback's binder, or null, so the service can invoke it later
                    // from its own process.
                    data.writeStrongInterface(callback);
                    // Flag 0 makes this a blocking two-way call; code 16 selects subscribe on the
                    // service side, while the other methods use 14, 13, 12 and 9.
                    this.binder.transact(16, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply, so a remote failure
                    // surfaces here instead of being lost.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void subscribeWithBothParams(IMobileConfigSubscribeCallback callback, ParamsMapWrapper configsParams, ParamsMapWrapper addConfigParams, Map sessionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.mobileconfigservice.service.IMobileConfig");
                    // Two wrappers come before the map, each with its own presence flag; a null
                    // addConfigParams still takes one int slot.
                    writeParcelable(data, configsParams);
                    writeParcelable(data, addConfigParams);
                    if (sessionInfo == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(sessionInfo.size());
                        sessionInfo.forEach(new SubscribeParamsMapWriter(data));
                    }
                    data.writeStrongInterface(callback);
                    this.binder.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void fetchConfigs(ParamsMapWrapper configsParams, ParamsMapWrapper addConfigParams, Map paramValueOverrides) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.mobileconfigservice.service.IMobileConfig");
                    writeParcelable(data, configsParams);
                    writeParcelable(data, addConfigParams);
                    if (paramValueOverrides == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(paramValueOverrides.size());
                        paramValueOverrides.forEach(new ParamsMapWriterAlt(data));
                    }
                    // Unlike the subscribe calls, no callback binder is sent; the parcel ends
                    // after the overrides map.
                    this.binder.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void subscribeRaw(IMobileConfigSubscribeCallback callback, Map paramValueOverrides, byte[] bloks_params, byte[] bloks_features, byte[] previous_schema) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Here the three byte arrays come before the map, while the typed methods
                    // start with their wrappers.
                    ObjectUtils.writeByteArrays(data, bloks_params, bloks_features, previous_schema);
                    if (paramValueOverrides == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(paramValueOverrides.size());
                        paramValueOverrides.forEach(new RawSubscribeMapWriter(data));
                    }
                    data.writeStrongInterface(callback);
                    // Sending and reply handling go through ObjectUtils.transact with code 12
                    // rather than the inline transact and readException used above.
                    ObjectUtils.transact(this.binder, data, reply, 12);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void fetchRaw(Map paramValueOverrides, byte[] bloks_params, byte[] bloks_features, byte[] previous_schema) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ObjectUtils.writeByteArrays(data, bloks_params, bloks_features, previous_schema);
                    if (paramValueOverrides == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(paramValueOverrides.size());
                        paramValueOverrides.forEach(new RawMapWriter(data));
                    }
                    // Same layout as subscribeRaw minus the callback, sent with code 9.
                    ObjectUtils.transact(this.binder, data, reply, 9);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
