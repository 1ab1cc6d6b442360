/*
 * Reads preferences through the PreferencesManager system service. Each read wraps a getter
 * function in callManager, which returns a pair: the first value says whether the call completed
 * and the second holds the result. A RuntimeException is logged and turned into (false, null)
 * instead of propagating.
 */
package app.broadcast.actions;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import horizonos.os.preferences.PreferencesManager;

import java.util.function.Function;

public final class LatestPreferencesAccessor extends PreferencesAccessor {
    public final Context context;
    public final PreferencesManager manager;

    public LatestPreferencesAccessor(Context context) {
        this.context = context;
        // Looked up once at construction. A null service makes later reads fail inside
        // callManager, which returns (false, null).
        this.manager = context.getSystemService(PreferencesManager.class);
    }

    @Override
    public Pair<Boolean, Boolean> readBoolean(final String key) {
        return callManager(new BooleanPreferenceGetter(key));
    }

    @Override
    public Pair<Boolean, Boolean> readBooleanForUser(String key) {
        // The value comes from the foreground user's own PreferencesManager, not the one stored
        // here.
        return callManager(new CurrentUserBooleanGetter(this, key));
    }

    @Override
    public void prefetchString(final String key) {
        // The string read is discarded; only the call is made.
        callManager(new StringPreferenceGetter(key));
    }

    private <T> Pair<Boolean, T> callManager(Function<PreferencesManager, T> function) {
        try {
            // A null preference value still yields (true, null), so callers must check both parts.
            return new Pair<>(true, function.apply(this.manager));
        } catch (RuntimeException e) {
            Log.e("LatestPreferencesManager", "Caught exception", e);
            return new Pair<>(false, null);
        }
    }

    public static Boolean getBooleanFrom(PreferencesManager manager, String key) {
        return manager.getBoolean(key);
    }

    public static String getStringFrom(PreferencesManager manager, String key) {
        return manager.getString(key);
    }

    public final Boolean readBooleanAsCurrentUser(String key) {
        // Builds a Context for ActivityManager.getCurrentUser() on every call, then looks up that
        // user's PreferencesManager.
        return ContextUtils.createContextAsUser(this.context, UserHandles.ofUser(ActivityManager.getCurrentUser())).getSystemService(PreferencesManager.class).getBoolean(key);
    }
}
