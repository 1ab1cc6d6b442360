/*
 * A Kotlin no-argument function that returns BroadcastActions.ALLOWED_ACTIONS, shared through the
 * single INSTANCE.
 */
package app.broadcast.actions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BroadcastActionsSupplier extends Lambda<Object> implements Function0<Object> {
    public static final BroadcastActionsSupplier INSTANCE = new BroadcastActionsSupplier();

    public BroadcastActionsSupplier() {
        // Arity 0 matches Function0.
        super(0);
    }

    @Override
    public final Object invoke() {
        return BroadcastActions.ALLOWED_ACTIONS;
    }
}
