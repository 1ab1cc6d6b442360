/*
 * Forward, index-based iterator over an ImmutableList that reads each element through get;
 * ImmutableListIterator extends it to step backward.
 */
package app.broadcast.actions;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ImmutableIterator<E> implements Iterator<E> {
    public final ImmutableList<E> list;
    /**
     * The next position to return. It starts at 0 and ImmutableListIterator moves it both ways.
     */
    public int index;

    public ImmutableIterator(ImmutableList<E> list) {
        this.list = list;
    }

    public final boolean hasNext() {
        // The size is read again on every call.
        return this.index < this.list.size();
    }

    public final E next() {
        if (hasNext()) {
            return this.list.get(this.index++);
        }
        throw new NoSuchElementException();
    }

    public final void remove() {
        throw ObjectUtils.unsupported();
    }
}
