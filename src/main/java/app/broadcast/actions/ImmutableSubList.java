package app.broadcast.actions;

import java.util.RandomAccess;

public final class ImmutableSubList<E> extends ImmutableList<E> implements RandomAccess {
    public final ImmutableList<E> parent;
    public final int offset;
    public int size;

    public ImmutableSubList(ImmutableList<E> immutableList, int i, int i2) {
        super(0);
        this.parent = immutableList;
        this.offset = i;
        IndexChecks.checkRange(i, i2, immutableList.size());
        // Example: subList(1, 4) of a five-element list has size 3 and maps its index 0 to parent
        // index 1.
        this.size = i2 - i;
    }
}
