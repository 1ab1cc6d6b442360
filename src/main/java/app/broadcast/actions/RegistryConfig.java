package app.broadcast.actions;

/**
 * Marks that the process-wide registry defaults are set up; it carries no settings. The int
 * argument is ignored.
 */
public final class RegistryConfig {
    public RegistryConfig(int unused) {
    }
}
