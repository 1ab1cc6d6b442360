package com.lorletix.deviceconfigclient;

/**
 * What a getServerX future accepts, and how long it waits before it gives the default instead.
 * A null timeout waits for as long as it takes.
 */
public class MDCGetPolicy {
    public final Mode mMode;
    public final Integer mTimeoutInMs;

    public MDCGetPolicy(Mode mode, Integer timeoutInMs) {
        mMode = mode;
        mTimeoutInMs = timeoutInMs;
    }

    public enum Mode {
        /** Only a server value, a service override or a value cached from the server. */
        ANY_SERVER_VALUE_OK,
        /** A value from any source, the param's default included. */
        ANY_VALUE_OK
    }
}
