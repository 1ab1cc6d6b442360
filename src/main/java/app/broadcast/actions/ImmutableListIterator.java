/*
 * Bidirectional list iterator that reuses the index cursor of ImmutableIterator and adds backward
 * steps through the list's get; its modifying methods throw.
 */
package app.broadcast.actions;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListIterator<E> extends ImmutableIterator<E> implements ListIterator<E> {
    public final ImmutableList<E> backingList;

    public ImmutableListIterator(ImmutableList<E> list, int index) {
        super(list);
        this.backingList = list;
        // lastIndexOf starts at size(), so the check must accept a cursor after the last element.
        // It runs before the index is stored.
        IndexChecks.checkPosition(index, list.size());
        this.index = index;
    }

    public final void add(E e) {
        throw ObjectUtils.unsupported();
    }

    public final boolean hasPrevious() {
        return this.index > 0;
    }

    public final int nextIndex() {
        return this.index;
    }

    public final E previous() {
        if (hasPrevious()) {
            // Pre-decrement: from index 2, previous returns element 1 and leaves the index at 1,
            // so next would return that same element.
            return this.backingList.get(--this.index);
        }
        throw new NoSuchElementException();
    }

    public final int previousIndex() {
        // Gives -1 when the cursor is at the start.
        return this.index - 1;
    }

    public final void set(E e) {
        throw ObjectUtils.unsupported();
    }
}
