/*
 * A Function that reads one string preference from the PreferencesManager passed to apply;
 * LatestPreferencesAccessor.prefetchString uses it.
 */
package app.broadcast.actions;

import horizonos.os.preferences.PreferencesManager;

import java.util.function.Function;

public final class StringPreferenceGetter implements Function {
    public final String key;

    public StringPreferenceGetter(String key) {
        this.key = key;
    }

    @Override
    public final Object apply(Object manager) {
        // The argument must be a PreferencesManager, or the cast throws ClassCastException.
        return LatestPreferencesAccessor.getStringFrom((PreferencesManager) manager, this.key);
    }
}
