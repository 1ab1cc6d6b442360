package app.broadcast.actions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ImmutableSetFactory {
    /**
     * A read-only set of first and the first count names of rest; duplicates collapse.
     */
    public static Set<String> createSet(String first, String[] rest, int count) {
        Set<String> set = new LinkedHashSet<>(count + 1);
        set.add(first);
        for (int i = 0; i < count; i++) {
            set.add(rest[i]);
        }
        return Collections.unmodifiableSet(set);
    }

    public static Set<String> of(String first, String[] rest, int count) {
        return createSet(first, rest, count);
    }
}
