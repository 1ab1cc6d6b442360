package common;

import app.broadcast.actions.Checks;

/** Argument checks, on the one body in Checks. */
public abstract class ArgumentChecks {
    public static void checkNotNull(Object value) {
        Checks.checkNotNull(value, 0);
    }
}
