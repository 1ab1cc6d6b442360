package app.broadcast.actions;

/** Commands sent to the config service's provider, by name. */
public enum MobileConfigCommand {
    FORCE_MC_FETCH
}
