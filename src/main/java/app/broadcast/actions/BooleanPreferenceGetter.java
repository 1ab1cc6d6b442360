/*
 * A Function that reads one boolean preference from the PreferencesManager passed to apply;
 * LatestPreferencesAccessor.readBoolean uses it.
 */
package app.broadcast.actions;

import horizonos.os.preferences.PreferencesManager;

import java.util.function.Function;

public final class BooleanPreferenceGetter implements Function {
    public final String key;

    public BooleanPreferenceGetter(String key) {
        this.key = key;
    }

    @Override
    public final Object apply(Object manager) {
        // The argument must be a PreferencesManager, or the cast throws ClassCastException.
        return LatestPreferencesAccessor.getBooleanFrom((PreferencesManager) manager, this.key);
    }
}
