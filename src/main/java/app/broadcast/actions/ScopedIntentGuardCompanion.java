package app.broadcast.actions;

/**
 * ScopedIntentGuard's companion; it holds nothing. The int argument is ignored.
 */
public final class ScopedIntentGuardCompanion {
    public ScopedIntentGuardCompanion(int unused) {
    }
}
