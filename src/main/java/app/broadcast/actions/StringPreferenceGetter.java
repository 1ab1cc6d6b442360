package app.broadcast.actions;

import horizonos.os.preferences.PreferencesManager;

import java.util.function.Function;

/**
 * Raw Function whose input must be a PreferencesManager; reads key as a String.
 */
public final class StringPreferenceGetter implements Function {
    public final String key;

    public StringPreferenceGetter(String key) {
        this.key = key;
    }

    @Override
    public final Object apply(Object p1) {
        String str = this.key;
        return LatestPreferencesAccessor.getStringFrom((PreferencesManager) p1, str);
    }
}
