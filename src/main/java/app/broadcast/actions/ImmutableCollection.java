/*
 * Read-only Collection base whose mutators all throw ObjectUtils.unsupported(); its queries are
 * built on size() and iterator(). Both of those assume the object is an ImmutableList, and size()
 * also assumes it is either an EnumBackedList or an ImmutableSubList. Any other subclass would hit
 * a ClassCastException.
 */
package app.broadcast.actions;

import java.util.Collection;
import java.util.Iterator;

public abstract class ImmutableCollection<T> implements Collection<T> {
    public final boolean add(Object element) {
        throw ObjectUtils.unsupported();
    }

    public final boolean addAll(Collection<? extends T> collection) {
        throw ObjectUtils.unsupported();
    }

    public final void clear() {
        throw ObjectUtils.unsupported();
    }

    /**
     * A linear scan using Checks.areEqual. This is always a Collection, so the guard only skips
     * the scan when the collection is empty.
     */
    public boolean contains(Object element) {
        if (!(this instanceof Collection) || !isEmpty()) {
            Iterator<T> it = iterator();
            while (it.hasNext()) {
                if (Checks.areEqual(it.next(), element)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean containsAll(Collection<?> collection) {
        Checks.checkNotNull(collection, 0);
        // An empty argument is always contained. Otherwise each element costs a full scan, about n
        // times m comparisons.
        if (collection.isEmpty()) {
            return true;
        }
        for (Object element : collection) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isEmpty() {
        return ObjectUtils.isZero(size());
    }

    public final Iterator<T> iterator() {
        return new ImmutableIterator((ImmutableList) this);
    }

    public final boolean remove(Object element) {
        throw ObjectUtils.unsupported();
    }

    public final boolean removeAll(Collection<?> collection) {
        throw ObjectUtils.unsupported();
    }

    public final boolean retainAll(Collection<?> collection) {
        throw ObjectUtils.unsupported();
    }

    public final int size() {
        // Enum-backed lists report their entries length; sublists report their stored size.
        return this instanceof EnumBackedList ? ((EnumBackedList) this).entries.length : ((ImmutableSubList) this).size;
    }

    public final <A> A[] toArray(A[] array) {
        Checks.checkNotNull(array, 0);
        return (A[]) CollectionToArray.toArray(this, array);
    }

    public final String toString() {
        // Prints elements like [a, b]. A self-reference prints as "(this Collection)" so toString
        // does not recurse into itself.
        StringBuilder sb = ObjectUtils.newStringBuilder();
        sb.append("[");
        int i = 0;
        for (Object element : this) {
            i++;
            // The counter puts a separator before every element after the first.
            if (i > 1) {
                sb.append(", ");
            }
            if (element == this) {
                element = "(this Collection)";
            }
            sb.append(String.valueOf(element));
        }
        sb.append("]");
        return sb.toString();
    }

    public final Object[] toArray() {
        return CollectionToArray.toArray(this);
    }
}
