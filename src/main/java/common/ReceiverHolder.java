package common;

import app.broadcast.actions.AnyIntentScope;
import app.broadcast.actions.ScopedIntentGuard;

/**
 * The process's guard for receivers that hold no scope of their own, read under this class's
 * lock. It is ScopedIntentGuard's default: the any scope with the shared delegating enforcement
 * and reporter, which lets every received intent through.
 */
public final class ReceiverHolder {
    public static ReceiverGuard receiverGuard = new AnyIntentScope(ScopedIntentGuard.sDelegatingEnforcement, ScopedIntentGuard.reporter);

    private ReceiverHolder() {
    }
}
