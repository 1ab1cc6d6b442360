/*
 * A view of the range [fromIndex, toIndex) of a parent ImmutableList. It stores only the offset
 * and length and reads through the parent.
 */
package app.broadcast.actions;

import java.util.RandomAccess;

public final class ImmutableSubList<E> extends ImmutableList<E> implements RandomAccess {
    public final ImmutableList<E> parent;
    public final int offset;
    public int size;

    public ImmutableSubList(ImmutableList<E> parent, int fromIndex, int toIndex) {
        super(0);
        this.parent = parent;
        this.offset = fromIndex;
        // The range is checked against the parent's size before the length is stored.
        IndexChecks.checkRange(fromIndex, toIndex, parent.size());
        // For example, subList(2, 5) gives offset 2 and size 3.
        this.size = toIndex - fromIndex;
    }
}
