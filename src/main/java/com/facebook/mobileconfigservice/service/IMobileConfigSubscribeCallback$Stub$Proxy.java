package com.facebook.mobileconfigservice.service;

import android.os.IBinder;

/**
 * Wraps a remote callback binder. It declares no call methods, only asBinder.
 */
public final class IMobileConfigSubscribeCallback$Stub$Proxy implements IMobileConfigSubscribeCallback {
    public IBinder binder;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
