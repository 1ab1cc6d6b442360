/*
 * Copies a collection's elements into an array while trusting the iterator over the reported size,
 * so a collection whose size and iteration disagree still yields exactly the elements iterated.
 * Both overloads walk one iterator into a buffer sized from size, grow it by about 1.5x when more
 * elements arrive, and trim or terminate it when fewer do. The one-argument form returns a fresh
 * Object array, or a shared empty one. The two-argument form fills the caller's array when it fits
 * and marks the end with null; otherwise it allocates an array of the same component type.
 */
package app.broadcast.actions

object CollectionToArray {
    /**
     * Shared zero-length result, so every empty input returns this same instance rather than a new
     * allocation.
     */
    private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    @JvmStatic
    fun toArray(c: Collection<*>): Array<Any?> {
        val size = c.size
        if (size == 0) {
            return EMPTY_ARRAY
        } else {
            val itr = c.iterator()
            // size was non-zero but the iterator is already exhausted, so size and iteration
            // disagree; iteration wins.
            if (!itr.hasNext()) {
                return EMPTY_ARRAY
            } else {
                var i = 0
                var r = arrayOfNulls<Any>(size)
                do {
                    r[i++] = itr.next()
                    // Buffer is full: return it as-is if iteration is done, otherwise grow it and
                    // keep copying.
                    if (i >= r.size) {
                        if (!itr.hasNext()) {
                            return r
                        }
                        // Grow by about 1.5x, capped just below Int.MAX_VALUE
                        var newCapacity = 3 * i + 1 ushr 1
                        // ushr keeps the result non-negative, e.g. i=10 gives 31 ushr 1 = 15; only
                        // when 3*i+1 wraps past 32 bits can it drop to i or below, and then the
                        // cap is used, or OutOfMemoryError is thrown if i already reached it.
                        if (newCapacity <= i) {
                            if (i >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newCapacity = 2147483645
                        }
                        r = r.copyOf<Any?>(newCapacity)
                    } else if (!itr.hasNext()) {
                        // Fewer elements than size: trim to the count copied, e.g. size 5 with 3
                        // elements yields a length-3 copy.
                        return r.copyOf<Any?>(i)
                    }
                } while (true)
            }
        }
    }

    @JvmStatic
    fun toArray(c: Collection<*>, a: Array<Any?>): Array<Any?> {
        val size = c.size
        if (size == 0) {
            return if (a.size > 0) {
                // A null in slot 0 marks the caller's array as holding no elements.
                a[0] = null
                a
            } else {
                a
            }
        } else {
            val itr = c.iterator()
            if (!itr.hasNext()) {
                return if (a.size > 0) {
                    a[0] = null
                    a
                } else {
                    a
                }
            } else {
                var i = 0
                // The caller's array is reused when size fits; otherwise a new one is allocated.
                var r = if (size <= a.size)
                    a
                else {
                     // Reflective allocation gives the new array the caller's runtime component
                     // type, not plain Object.
                     java.lang.reflect.Array.newInstance(a.javaClass.componentType, size) as Array<Any?>
                }

                do {
                    r[i++] = itr.next()
                    if (i >= r.size) {
                        if (!itr.hasNext()) {
                            return r
                        }
                        // Grow by about 1.5x, capped just below Int.MAX_VALUE
                        var newCapacity = 3 * i + 1 ushr 1
                        if (newCapacity <= i) {
                            if (i >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newCapacity = 2147483645
                        }
                        r = r.copyOf<Any?>(newCapacity)
                    } else if (!itr.hasNext()) {
                        // An allocated buffer is trimmed to its element count, but the caller's
                        // own array is returned in place.
                        if (r !== a) {
                            return r.copyOf<Any?>(i)
                        }

                        // i is below a.size here, so the null after the last element is in range,
                        // e.g. a of length 10 holding 3 elements gets a[3] = null.
                        a[i] = null
                        return a
                    }
                } while (true)
            }
        }
    }
}
