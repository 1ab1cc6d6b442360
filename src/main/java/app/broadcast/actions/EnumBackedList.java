package app.broadcast.actions;

import java.util.RandomAccess;

/**
 * The read-only list of an enum's constants, in ordinal order.
 */
public final class EnumBackedList<E> extends ImmutableList<E> implements RandomAccess {
    public final Enum[] entries;

    public EnumBackedList(Enum[] entries) {
        super(0);
        this.entries = entries;
    }
}
