/*
 * Read-only List on top of ImmutableCollection. get, indexOf and lastIndexOf branch on the
 * concrete type: an EnumBackedList is read through its entries array, and an ImmutableSubList maps
 * each index into its parent by offset. equals and hashCode follow the List contract. List
 * iterators and sublists are views that read back through get.
 */
package app.broadcast.actions;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ImmutableList<T> extends ImmutableCollection<T> implements List<T> {
    public ImmutableList() {
    }

    public final void add(int index, T element) {
        throw ObjectUtils.unsupported();
    }

    public final boolean addAll(int index, Collection<? extends T> collection) {
        throw ObjectUtils.unsupported();
    }

    /**
     * Equal to any List with the same size and pairwise-equal elements in order. The size check
     * comes first so the loop never calls other.next() past the end.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List list = (List) obj;
        Checks.checkNotNull(list, 1);
        if (size() != list.size()) {
            return false;
        }
        Iterator other = list.iterator();
        Iterator<T> own = iterator();
        while (own.hasNext()) {
            if (!Checks.areEqual(own.next(), other.next())) {
                return false;
            }
        }
        return true;
    }

    public final T get(int index) {
        int size;
        boolean enumBacked = this instanceof EnumBackedList;
        if (enumBacked) {
            size = ((EnumBackedList) this).entries.length;
        } else {
            size = ((ImmutableSubList) this).size;
        }
        // The index is checked against this list's own size, so a sublist cannot read parent
        // entries outside its range.
        IndexChecks.checkIndex(index, size);
        // For a sublist with offset 2, index 1 reads parent.get(3). Nested sublists recurse down
        // to the enum-backed root.
        return (T) (enumBacked ? ((EnumBackedList) this).entries[index] : ((ImmutableSubList) this).parent.get(index + ((ImmutableSubList) this).offset));
    }

    public final int hashCode() {
        int hash = 1;
        for (Object element : this) {
            // Same formula as List.hashCode: for [a, b] the result is (31 + h(a)) * 31 + h(b).
            hash = (hash * 31) + ObjectUtils.hashOf(element);
        }
        return hash;
    }

    public final int indexOf(Object element) {
        // For an enum-backed list the ordinal is the index. The identity check at entries[ordinal]
        // rejects a constant from another enum or an array out of ordinal order; for example,
        // ordinal 2 is returned only if entries[2] is that constant.
        if (!(this instanceof EnumBackedList)) {
            int index = 0;
            Iterator<T> it = iterator();
            while (it.hasNext()) {
                if (Checks.areEqual(it.next(), element)) {
                    return index;
                }
                index++;
            }
            return -1;
        } else if (!(element instanceof Enum)) {
            return -1;
        } else {
            Enum constant = (Enum) element;
            Checks.checkNotNull(constant, 0);
            int ordinal = constant.ordinal();
            Enum[] entries = ((EnumBackedList) this).entries;
            Checks.checkNotNull(entries, 0);
            if (ordinal < 0 || ordinal >= entries.length || entries[ordinal] != constant) {
                return -1;
            }
            return ordinal;
        }
    }

    public final int lastIndexOf(Object element) {
        if (this instanceof EnumBackedList) {
            if (!(element instanceof Enum)) {
                return -1;
            }
            Enum constant = (Enum) element;
            Checks.checkNotNull(constant, 0);
            // Reuses the ordinal lookup, so it returns the same index as indexOf.
            return indexOf(constant);
        }
        // Walks back from the end. After previous() the cursor sits on the matched element, so
        // nextIndex() is that element's index.
        ListIterator<T> listIterator = listIterator(size());
        while (listIterator.hasPrevious()) {
            if (Checks.areEqual(listIterator.previous(), element)) {
                return listIterator.nextIndex();
            }
        }
        return -1;
    }

    public final ListIterator<T> listIterator(int index) {
        return new ImmutableListIterator(this, index);
    }

    public final T remove(int index) {
        throw ObjectUtils.unsupported();
    }

    public final T set(int index, T element) {
        throw ObjectUtils.unsupported();
    }

    public final List<T> subList(int fromIndex, int toIndex) {
        // A view on this list whose range is checked in the ImmutableSubList constructor.
        return new ImmutableSubList(this, fromIndex, toIndex);
    }

    public final ListIterator<T> listIterator() {
        return new ImmutableListIterator(this, 0);
    }

    /**
     * The constructor ImmutableSubList calls; its argument is ignored.
     */
    public ImmutableList(int unused) {
    }
}
