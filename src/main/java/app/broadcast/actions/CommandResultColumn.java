package app.broadcast.actions;

/** The column of the config service's command result row. */
public enum CommandResultColumn {
    COMMAND_RESULT
}
