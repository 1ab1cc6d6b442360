package com.facebook.mobileconfigservice.service;

import android.os.IInterface;

/**
 * The binder the client hands the config service with a subscribe. The service calls it back by
 * transaction code (1 subscribed, 2 failed with a message, 3 configs changed), so it declares no
 * call methods.
 */
public interface IMobileConfigSubscribeCallback extends IInterface {
    String DESCRIPTOR = "com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback";
}
