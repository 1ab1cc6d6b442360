package app.broadcast.actions;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;

import java.util.List;
import java.util.Set;

/**
 * Sends broadcasts through a scope: the intent goes only to the receivers that the scope resolves
 * and allows, one explicit copy each. When nothing resolves, nothing is sent. Callers that send
 * another way (as another user, or a service start) take the same steps: createLaunchContext,
 * scope's validate method, prepareTargetIntent for each target, then send.
 */
public class IntentChecker {
    public final IntentScope scope;

    /**
     * The filters and packages are the registry's shared defaults; the family scope reads
     * DefaultPackages itself, and no rule here uses the filters.
     */
    public IntentChecker(IntentScope scope, List<IntentFilter> filters, Set<String> packages) {
        this.scope = scope;
    }

    public final void launch(Context context, Intent intent) {
        launchWithOptions(context, intent, null);
    }

    /** As launch, with options (a broadcast options bundle, or null) given to each send. */
    public final void launchWithOptions(Context context, Intent intent, Bundle options) {
        if (intent.getPackage() == null && intent.getComponent() == null && intent.getSelector() == null) {
            StrictMode.noteSlowCall("Implicit intents using ScopedIntentLauncher queries all packages.");
        }
        DispatchRecord record = createLaunchContext(context, intent, this);
        for (Intent target : scope.validateBroadcastIntent(context, intent, null)) {
            prepareTargetIntent(intent, target, this, record);
            if (options == null) {
                context.sendBroadcast(target);
            } else {
                context.sendBroadcast(target, null, options);
            }
        }
    }

    /** Starts the record of one launch, before its targets are resolved. */
    public static DispatchRecord createLaunchContext(Context context, Intent intent, IntentChecker checker) {
        return new DispatchRecord();
    }

    /** Links a resolved target of original to the launch's record, before the target is sent. */
    public static void prepareTargetIntent(Intent original, Intent target, IntentChecker checker, DispatchRecord record) {
        record.targets.add(target);
    }
}
