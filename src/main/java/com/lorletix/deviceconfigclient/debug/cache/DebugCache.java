package com.lorletix.deviceconfigclient.debug.cache;

/** Sees every value the client returns, and can dump what it recorded. */
public interface DebugCache {
    /** Records the value returned for the param and returns it unchanged. */
    Object putAndReturn(String paramName, Object value, String source);

    String dumpToString();
}
