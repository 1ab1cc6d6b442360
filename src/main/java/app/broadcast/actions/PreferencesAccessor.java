/*
 * Abstract preference reader. Boolean reads return a pair whose first value says whether the read
 * completed and whose second is the value. prefetchString only triggers a read, and init does
 * nothing by default.
 */
package app.broadcast.actions;

import android.util.Pair;

public abstract class PreferencesAccessor {
    public abstract Pair<Boolean, Boolean> readBoolean(String key);

    public abstract Pair<Boolean, Boolean> readBooleanForUser(String key);

    public void init() {
    }

    public abstract void prefetchString(String key);
}
