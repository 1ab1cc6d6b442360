package app.broadcast.actions;

import java.util.function.Function;

/**
 * Holds the accessor so the per-user read still runs inside callManager's error handling.
 */
public final class CurrentUserBooleanGetter implements Function {
    public final LatestPreferencesAccessor accessor;
    public final String key;

    public CurrentUserBooleanGetter(LatestPreferencesAccessor accessor, String key) {
        this.accessor = accessor;
        this.key = key;
    }

    // The given manager is ignored; the value is read as the current foreground user.
    @Override
    public final Object apply(Object manager) {
        return this.accessor.readBooleanAsCurrentUser(this.key);
    }
}
