/*
 * Every check here funnels into checkNotNull, so all of them share one message format that carries
 * the caller's index. areEqual is the one check that throws nothing: it compares two values,
 * either of which may be null.
 */
package app.broadcast.actions;

/**
 * Null checks for parameters and values. A failed check throws NullPointerException naming the
 * parameter by its position.
 */
public abstract class Checks {
    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal, and a null a with a non-null b is unequal without equals being
        // called; otherwise a's own equals decides.
        return a == null ? b == null : a.equals(b);
    }

    public static void checkNotNull(Object value, int paramIndex) {
        if (value == null) {
            throw new NullPointerException("Parameter " + paramIndex + " must not be null");
        }
    }

    public static void checkParam(Object value, int paramIndex) {
        checkNotNull(value, paramIndex);
    }

    public static void validate(Object value, int paramIndex) {
        checkNotNull(value, paramIndex);
    }

    public static void validateIntent(Object context, Object intent) {
        // The context is reported as parameter 0 and the intent as parameter 1, so the message
        // shows which argument was null.
        checkNotNull(context, 0);
        checkNotNull(intent, 1);
    }

    public static void validateList(Object value) {
        checkNotNull(value, 0);
    }
}
