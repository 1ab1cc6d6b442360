package app.broadcast.actions;

/** The columns of the config service's all-params rows, in order: the ordinal is the index. */
public enum ParamColumn {
    CONFIG_PARAM_NAME,
    TYPE,
    CACHED_VALUE,
    VALUE,
    OVERRIDDEN_VALUE,
    LOGGING_ID,
    IS_SESSIONLESS,
    MC_VALUE_SOURCE,
    UNIVERSE_TYPE,
    SERVER_EVAL_TIMESTAMP
}
