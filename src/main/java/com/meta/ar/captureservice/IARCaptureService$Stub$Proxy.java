package com.meta.ar.captureservice;

import android.os.IBinder;

/**
 * Remote wrapper for IARCaptureService. It holds the binder and implements only asBinder.
 */
public final class IARCaptureService$Stub$Proxy implements IARCaptureService {
    public IBinder binder;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
