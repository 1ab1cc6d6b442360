package com.lorletix.deviceconfigclient;

import com.lorletix.deviceconfigclient.shared.ValuePropagationMechanism;

/**
 * Identifies which flow triggers a memory state update, and with it the cache update mode, source
 * and value propagation mechanism used for the update.
 */
public enum MemoryStateValueUpdater$UpdateFlow {
    /**
     * A null mode makes update() choose the mode per value.
     */
    FETCH(
            /* cacheUpdateMode */ null,
            Source.SERVICE_FETCH,
            ValuePropagationMechanism.FETCH),
    /**
     * Always replaces the returned value, marks it returned, and serializes it.
     */
    GET_DEVICE(
            MemoryStateValueUpdater$CacheUpdateMode.ReturnedValueAndSerialization,
            Source.SERVICE_GET,
            ValuePropagationMechanism.GET_DEVICE),
    /**
     * Marks the value as returned but never serializes it and never reports a change.
     */
    DEFAULT(
            MemoryStateValueUpdater$CacheUpdateMode.ReturnedValueAndNoSerialization,
            Source.DEFAULT_VALUE,
            ValuePropagationMechanism.NONE);

    // A null mode lets update() choose: a full update if the value was never returned,
    // otherwise a serialization-only update unless the main callback asks for an
    // on-the-fly update.
    public final MemoryStateValueUpdater$CacheUpdateMode mCacheUpdateMode;
    public final Source mSource;
    public final ValuePropagationMechanism mValuePropagationMechanism;

    MemoryStateValueUpdater$UpdateFlow(
            MemoryStateValueUpdater$CacheUpdateMode cacheUpdateMode,
            Source source,
            ValuePropagationMechanism valuePropagationMechanism) {
        this.mCacheUpdateMode = cacheUpdateMode;
        this.mSource = source;
        this.mValuePropagationMechanism = valuePropagationMechanism;
    }

    public MemoryStateValueUpdater$CacheUpdateMode getCacheUpdateMode() {
        return mCacheUpdateMode;
    }

    public Source getSource() {
        return mSource;
    }

    public ValuePropagationMechanism getValuePropagationMechanism() {
        return mValuePropagationMechanism;
    }
}
