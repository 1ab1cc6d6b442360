package com.lorletix.deviceconfigclient;

/** The state of the client's subscription to the config service. */
public enum SubscribeStatus {
    UNSUBSCRIBED,
    SUBSCRIBING,
    SUCCEEDED
}
