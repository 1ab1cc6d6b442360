package app.broadcast.actions;

import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The intent filters that BroadcastRegistry hands to its launchers, seen through a read-only view.
 * Empty until the app adds to it.
 */
public abstract class DefaultFilters {
    public static final List<IntentFilter> filters = new CopyOnWriteArrayList<>();
}
