package app.broadcast.actions;

public abstract class ThrowHelper {
    /** For constructors that must not be called: only the static asInterface is usable. */
    public static RuntimeException createAndThrow() {
        throw new RuntimeException("Stub!");
    }
}
