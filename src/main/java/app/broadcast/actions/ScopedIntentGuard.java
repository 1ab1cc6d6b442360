/*
 * Abstract guard whose constructor installs a non-enforcing AnyIntentScope built from the
 * class-level enforcement and reporter, so every subclass instance begins with that scope.
 */
package app.broadcast.actions;

//Abstract class for scoped intent checks
public abstract class ScopedIntentGuard extends IntentScopeBase implements IntentGuard {
    public static final ScopedIntentGuardCompanion Companion = new ScopedIntentGuardCompanion(0);

    public static final ViolationReporter reporter = new ViolationReporter(0);

    public static final Enforcement sDelegatingEnforcement = new Enforcement(0);

    public ScopedIntentGuard() {
        scope = new AnyIntentScope(sDelegatingEnforcement, reporter);
    }
}
