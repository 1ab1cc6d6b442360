package com.facebook.mobileconfigservice.client.base;

import app.broadcast.actions.ClientHolder;
import app.broadcast.actions.ConfigListener;

import com.facebook.mobileconfigservice.service.IMobileConfigSubscribeCallback;

/**
 * Callback binder for subscriptions. IMobileConfigSubscribeCallback.Stub.onTransact casts itself
 * to this class to reach owner.
 */
public final class SubscribeCallbackBinder extends IMobileConfigSubscribeCallback.Stub {
    public final ClientHolder owner;
    public final ConfigListener listener;

    public SubscribeCallbackBinder(ClientHolder owner, ConfigListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

}
