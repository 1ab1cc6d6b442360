package com.meta.ar.captureservice;

import android.os.IInterface;

/**
 * Binder interface that declares no calls. DESCRIPTOR is the token that asInterface matches
 * against.
 */
public interface IARCaptureService extends IInterface {
    public static final String DESCRIPTOR = "com.meta.ar.captureservice.IARCaptureService";
}
