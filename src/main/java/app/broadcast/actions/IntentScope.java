package app.broadcast.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.ReceiverGuard;

import java.util.List;

/**
 * Decides where an intent may go, and where a received intent may come from. Each validate method
 * returns what the caller may use: the intent, or an explicit copy for each target that the scope
 * allows; null or an empty list when nothing may go. What a scope refuses is reported through
 * violationLogger.
 */
public abstract class IntentScope implements ReceiverGuard {
    public final Enforcement enforcement;
    public final ViolationLogger violationLogger;

    public IntentScope(Enforcement enforcement, ViolationLogger violationLogger) {
        this.enforcement = enforcement;
        this.violationLogger = violationLogger;
    }

    /** The intent that may start an activity, or null. */
    public abstract Intent validateActivityIntent(Context context, Intent intent, String action);

    /** The intent that the receiver may handle, or null when its sender is refused. */
    public abstract Intent validateReceiverIntent(BroadcastReceiver receiver, Context context, Intent intent);

    /** The intent that may start or bind a service, or null. */
    public abstract Intent validateServiceIntent(Context context, Intent intent, String action);

    /** The intents to send, one for each receiver that may get the broadcast. */
    public abstract List<Intent> validateBroadcastIntent(Context context, Intent intent, String action);

    public abstract ScopeType getScopeType();

    /** Whether what this scope refuses is dropped, not only reported. */
    public abstract boolean isEnforced();

    /** The intent as logs show it: action, data, package, component and flags; extras are hidden. */
    public static String describeIntent(Intent intent) {
        return String.valueOf(intent);
    }

    /** Whether the receiver handles the intent: validateReceiverIntent lets it through. */
    @Override
    public final boolean shouldHandle(Context context, Intent intent, BroadcastReceiver receiver) {
        return validateReceiverIntent(receiver, context, intent) != null;
    }
}
