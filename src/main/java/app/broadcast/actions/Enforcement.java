package app.broadcast.actions;

/**
 * Whether the scopes built with it drop what they refuse or only report it. New instances
 * enforce; the int argument is ignored.
 */
public final class Enforcement {
    /** True: a refused intent is reported and dropped. False: it is reported and let through. */
    public volatile boolean enforced = true;

    public Enforcement(int unused) {
    }
}
