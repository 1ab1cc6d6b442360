/*
 * Each guard returns normally when its bounds hold, and otherwise throws before any element is
 * touched, with the bad values in the message.
 */
package app.broadcast.actions;

/**
 * Bounds checks of the read-only lists.
 */
public abstract class IndexChecks {
    /** 0 <= index < size. */
    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    /** 0 <= index <= size. */
    public static void checkPosition(int index, int size) {
        // Unlike checkIndex, the size itself passes, as the position one past the last element;
        // with size 3, index 3 passes and index 4 throws.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    /** 0 <= from <= to <= size; from > to is an IllegalArgumentException. */
    public static void checkRange(int from, int to, int size) {
        // Bounds are checked before order: from 4, to 5, size 3 throws IndexOutOfBoundsException,
        // while from 2, to 1, size 3 passes here and fails on the next check.
        if (from < 0 || to > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + from + ", toIndex: " + to + ", size: " + size);
        }
        if (from > to) {
            throw new IllegalArgumentException("fromIndex: " + from + " > toIndex: " + to);
        }
    }
}
