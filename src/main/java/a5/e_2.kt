@file:JvmName("e_2")

package a5

/**
 * Shared empty result, so empty collections need no new array.
 */
private val a: Array<Any?> = arrayOf()

// Copies the collection into a new array, growing it while the iterator yields more elements than the reported size.
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                // The array is full, so either return it as is or grow it for an iterator that
                // yields more than size reported.
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grows by about 1.5x, for example next 10 gives (31 ushr 1) = 15.
                    var newSize = (next * 3 + 1) ushr 1
                    // next * 3 + 1 can overflow, so fall back to a fixed cap and fail once the cap
                    // is reached.
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ran out early, so trim to the count actually read.
                    return result.copyOf(next)
                }
                i = next
            }
        }
    }
    // Returned when the size is zero or the iterator yields nothing.
    return a
}

// Fills the given array when it is large enough, otherwise a new array of the same component type.
@Suppress("UNCHECKED_CAST")
fun b(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // Rejects null even when the collection is empty.
    if (array == null) {
        throw NullPointerException()
    }
    val size = collection.size
    var i = 0
    if (size == 0) {
        if (array.size > 0) {
            // A null after the last element marks where the contents end.
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                // The new array keeps the caller's runtime component type.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // The caller's array has spare room, so mark the end with null.
                        array[next] = null
                        return array
                    }
                    return result.copyOf(next)
                }
                i = next
            }
        }
        // Reported size was nonzero, but the iterator yielded nothing.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
