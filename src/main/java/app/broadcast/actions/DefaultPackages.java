package app.broadcast.actions;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Packages that the family scope lets intents reach besides this app and the packages signed like
 * it. Empty until the app adds to it; BroadcastRegistry shares this set, not a copy.
 */
public abstract class DefaultPackages {
    public static final Set<String> packages = ConcurrentHashMap.newKeySet();
}
