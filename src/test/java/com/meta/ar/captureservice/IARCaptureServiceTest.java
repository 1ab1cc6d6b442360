/*
 * Checks the stub's asInterface. A plain Binder with no local interface is wrapped in a Proxy over
 * that same binder. A Binder with the service attached under DESCRIPTOR hands back the service
 * object itself, and null gives null.
 */
package com.meta.ar.captureservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IARCaptureServiceTest {
    @Test
    public void asInterfaceWrapsARemoteBinderAndReturnsALocalServiceItself() {
        Binder remote = new Binder();
        IARCaptureService proxy = IARCaptureService.Stub.asInterface(remote);
        assertTrue(proxy instanceof IARCaptureService.Stub.Proxy);
        assertSame(remote, proxy.asBinder());

        Binder local = new Binder();
        // The lambda returns local, which makes it the service's binder.
        IARCaptureService service = () -> local;
        // attachInterface makes the binder's local query for DESCRIPTOR return service, which
        // asInterface then returns as is.
        local.attachInterface(service, IARCaptureService.DESCRIPTOR);
        assertSame(service, IARCaptureService.Stub.asInterface(local));
        assertNull(IARCaptureService.Stub.asInterface(null));
    }
}
