package app.broadcast.actions;

/** Null-safe equality of values, on the one body in Checks. */
public abstract class ValueEquality {
    public static boolean equal(Object a, Object b) {
        return Checks.areEqual(a, b);
    }
}
