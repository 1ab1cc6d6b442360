package com.facebook.mobileconfigservice.service;

import app.broadcast.actions.ThrowHelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IMobileConfig$Stub extends Binder implements IMobileConfig {
    /**
     * This constructor always throws, so the class is never instantiated and only asInterface is
     * usable.
     */
    public IMobileConfig$Stub() {
        throw ThrowHelper.createAndThrow();
    }

    /**
     * Returns null for a null binder and the local object when in-process. Otherwise it returns a
     * new Proxy wrapping the binder.
     */
    public static IMobileConfig asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.facebook.mobileconfigservice.service.IMobileConfig");
        if (localInterface != null && (localInterface instanceof IMobileConfig)) {
            return (IMobileConfig) localInterface;
        }
        IMobileConfig$Stub$Proxy proxy = new IMobileConfig$Stub$Proxy();
        proxy.binder = binder;
        return proxy;
    }

}
