/*
 * Binder interface that declares no calls of its own. Stub.asInterface turns an IBinder into an
 * IARCaptureService: the object registered in this process under the descriptor, or otherwise a
 * Proxy that only holds the binder.
 */
package com.meta.ar.captureservice;

import app.broadcast.actions.ThrowHelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IARCaptureService extends IInterface {
    public static final String DESCRIPTOR = "com.meta.ar.captureservice.IARCaptureService";

    public abstract class Stub extends Binder implements IARCaptureService {
        public Stub() {
            throw ThrowHelper.createAndThrow();
        }

        /**
         * A null binder gives null; the descriptor string passed to queryLocalInterface must match
         * DESCRIPTOR for the local object to be found.
         */
        public static IARCaptureService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.meta.ar.captureservice.IARCaptureService");
            if (localInterface != null && (localInterface instanceof IARCaptureService)) {
                return (IARCaptureService) localInterface;
            }
            Proxy proxy = new Proxy();
            proxy.binder = binder;
            return proxy;
        }

        /**
         * Offers no remote calls, so the wrapped binder's only use is being handed back through
         * asBinder.
         */
        public static final class Proxy implements IARCaptureService {
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
