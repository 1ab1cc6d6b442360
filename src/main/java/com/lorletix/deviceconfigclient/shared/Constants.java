package com.lorletix.deviceconfigclient.shared;

/** Names shared by the client's debug tools and their telemetry. */
public final class Constants {
    private Constants() {
    }

    /** Where a debug action was started from. */
    public enum DebugToolSource {
        COMMAND_LINE
    }

    /** The debug actions reported to telemetry. */
    public enum DebugCommand {
        FORCE_MC_FETCH,
        CLIENT_ACCESS_LOG,
        FETCH_ALL_PARAMS,
        SET_OVERRIDES,
        CLEAR_OVERRIDES
    }
}
