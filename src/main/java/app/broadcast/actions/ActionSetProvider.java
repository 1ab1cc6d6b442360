/*
 * Exposes one shared, stateless zero-argument Kotlin function whose invoke returns the static
 * BroadcastActions.ALLOWED_ACTIONS value.
 */
package app.broadcast.actions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActionSetProvider extends Lambda<Object> implements Function0<Object> {
    public static final ActionSetProvider INSTANCE = new ActionSetProvider();

    public ActionSetProvider() {
        // Arity 0 passed to Lambda matches the Function0 interface.
        super(0);
    }

    @Override
    public final Object invoke() {
        return BroadcastActions.ALLOWED_ACTIONS;
    }
}
