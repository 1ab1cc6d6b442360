package app.broadcast.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that takes each intent through its scope: what the scope lets through goes
 * to doReceive, the rest is dropped.
 */
public abstract class IntentScopeBase extends BroadcastReceiver implements IntentGuard {
    public IntentScope scope;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent validated = scope.validateReceiverIntent(this, context, intent);
        if (validated != null) {
            doReceive(context, validated, this);
        }
    }

    /** Handles an intent that the scope let through; guard is this receiver. */
    protected abstract void doReceive(Context context, Intent intent, IntentGuard guard);
}
