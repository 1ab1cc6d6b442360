/*
 * Implements an intent scope that never changes, blocks or replaces an intent. Starting an
 * activity or service, or sending a broadcast, first writes a log entry naming the scope and
 * describing the intent, then hands the intent back as given. A received intent is returned with
 * no log entry. The scope reports its type as ANY and says it is not enforced.
 */
package app.broadcast.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * Scope that lets every intent through unchanged, logging each outgoing use.
 */
public final class AnyIntentScope extends IntentScope {

    public AnyIntentScope(Enforcement enforcement, ViolationLogger violationLogger) {
        super(enforcement, violationLogger);
    }

    @Override
    public final Intent validateActivityIntent(Context context, Intent intent, String action) {
        // The log message joins a fixed prefix with the intent's description. The final null is
        // passed on to the logger's third parameter.
        violationLogger.log(
                "AnyIntentScope",
                ObjectUtils.concat(
                        "Any_UNSAFE scope used for launching activity: ",
                        IntentScope.describeIntent(intent),
                        ObjectUtils.newStringBuilder()
                ),
                null
        );
        return intent;
    }

    @Override
    public final Intent validateReceiverIntent(BroadcastReceiver receiver, Context context, Intent intent) {
        // Incoming intents pass with no log entry, so only outgoing uses leave a trace.
        return intent;
    }

    @Override
    public final Intent validateServiceIntent(Context context, Intent intent, String action) {
        violationLogger.log(
                "AnyIntentScope",
                ObjectUtils.concat(
                        "Any_UNSAFE scope used for launching service: ",
                        IntentScope.describeIntent(intent),
                        ObjectUtils.newStringBuilder()
                ),
                null
        );
        return intent;
    }

    @Override
    public final List<Intent> validateBroadcastIntent(Context context, Intent intent, String action) {
        violationLogger.log(
                "AnyIntentScope",
                ObjectUtils.concat(
                        "Any_UNSAFE scope used for sending a broadcast: ",
                        IntentScope.describeIntent(intent),
                        ObjectUtils.newStringBuilder()
                ),
                null
        );
        // The broadcast contract returns a list, so the single intent is wrapped in a one-element
        // immutable list.
        return Collections.singletonList(intent);
    }

    @Override
    public final ScopeType getScopeType() {
        return ScopeType.ANY;
    }

    @Override
    public final boolean isEnforced() {
        // Returns false even though every check above logs, so callers can tell this scope applies
        // no rule.
        return false;
    }
}
