package app.broadcast.actions;

/**
 * The defaults that every BroadcastRegistry shares. The class is the lock that guards config.
 */
public abstract class RegistryDefaults {
    /** Set by the first registry; null before it. */
    public static RegistryConfig config;
}
