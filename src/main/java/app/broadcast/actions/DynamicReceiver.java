package app.broadcast.actions;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.List;

/**
 * A receiver that the app registers at run time, once for each of its filters
 * (BroadcastRegistry.registerIntentFilters).
 */
public abstract class DynamicReceiver extends BroadcastReceiver {
    public final List<IntentFilter> intentFilterList;

    public DynamicReceiver(List<IntentFilter> intentFilterList) {
        this.intentFilterList = intentFilterList;
    }
}
