package com.meta.ar.captureservice;

import app.broadcast.actions.ThrowHelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IARCaptureService$Stub extends Binder implements IARCaptureService {
    public IARCaptureService$Stub() {
        // Always throws, so only the static asInterface is usable.
        throw ThrowHelper.createAndThrow();
    }

    /**
     * A null binder gives null, and an in-process implementation is returned directly. Otherwise a
     * new Proxy wraps the binder.
     */
    public static IARCaptureService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.meta.ar.captureservice.IARCaptureService");
        if (localInterface != null && (localInterface instanceof IARCaptureService)) {
            return (IARCaptureService) localInterface;
        }
        IARCaptureService$Stub$Proxy proxy = new IARCaptureService$Stub$Proxy();
        proxy.binder = binder;
        return proxy;
    }

}
