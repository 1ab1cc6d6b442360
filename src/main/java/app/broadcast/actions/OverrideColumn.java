package app.broadcast.actions;

/** The columns of the config service's override rows, in order: the ordinal is the index. */
public enum OverrideColumn {
    CONFIG_PARAM_NAME,
    OVERRIDDEN_VALUE
}
