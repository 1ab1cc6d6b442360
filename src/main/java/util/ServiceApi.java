package util;

/** The call shapes of the config service's versions, oldest first. */
public enum ServiceApi {
    UNKNOWN,
    PARAMS_MAP_ONLY,
    WITH_PROCESS_NAME_AND_PID,
    WITH_SESSION_INFO,
    WITH_ADDED_PARAMS_AND_SESSION_INFO,
    NO_BASE_PARAMS_MAP
}
