/*
 * Small collection helpers: shared empty list and set objects whose equality and hashing match any
 * other empty list or set, a fixed-size list view over an array, a one-element list factory, and
 * adding an array to a collection. Companion objects with JvmStatic let Java call these helpers as
 * static methods.
 */
package kotlin.q

import java.io.Serializable
import java.util.RandomAccess

/** Parent of MapUtilsBase; adds no members. */
internal open class MapUtilsRoot

/** Parent of OrderedSets; adds no members. */
internal open class OrderedSetsBase

/** Shared empty read-only list. */
internal object EmptyList : List<Nothing>, RandomAccess, Serializable {
    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun contains(element: Nothing): Boolean = false
    override fun containsAll(elements: Collection<Nothing>): Boolean = elements.isEmpty()
    /**
     * Every index is out of range, so this always throws; get(0), for example, reports index 0 in
     * its message.
     */
    override fun get(index: Int): Nothing = throw IndexOutOfBoundsException("Empty list doesn't contain element at index $index.")
    override fun indexOf(element: Nothing): Int = -1
    override fun lastIndexOf(element: Nothing): Int = -1
    override fun iterator(): Iterator<Nothing> = java.util.Collections.emptyIterator()
    override fun listIterator(): ListIterator<Nothing> = java.util.Collections.emptyListIterator()
    override fun listIterator(index: Int): ListIterator<Nothing> {
        // Only index 0 is valid, because it is the one position at the end of an empty list.
        if (index != 0) throw IndexOutOfBoundsException("Index: $index")
        return listIterator()
    }
    override fun subList(fromIndex: Int, toIndex: Int): List<Nothing> {
        if (fromIndex == 0 && toIndex == 0) return this
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex")
    }
    override fun equals(other: Any?): Boolean = other is List<*> && other.isEmpty()
    /**
     * 1 matches the hash of any empty List, since a list hash starts from 1, so equal lists also
     * hash alike.
     */
    override fun hashCode(): Int = 1
    override fun toString(): String = "[]"
}

/** Shared empty read-only set. */
internal object EmptySet : Set<Nothing>, Serializable {
    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun contains(element: Nothing): Boolean = false
    override fun containsAll(elements: Collection<Nothing>): Boolean = elements.isEmpty()
    override fun iterator(): Iterator<Nothing> = java.util.Collections.emptyIterator()
    override fun equals(other: Any?): Boolean = other is Set<*> && other.isEmpty()
    /**
     * 0 matches the hash of any empty Set, since a set's hash is the sum of its elements' hashes.
     */
    override fun hashCode(): Int = 0
    override fun toString(): String = "[]"
}

internal open class ArrayLists {
    companion object {
        /** A fixed-size list view of the array. */
        @JvmStatic
        fun <T> asList(array: Array<out T>): List<T> = ArraysUtilJVM.asList(array)
    }
}

internal open class Lists {
    companion object {
        @JvmStatic
        fun <T> emptyList(): List<T> = EmptyList

        @JvmStatic
        fun <T> listOf(element: T): List<T> = SingleLists.listOf(element)
    }
}

internal open class ArrayCollections {
    companion object {
        /** Adds every element of the array to the collection. */
        @JvmStatic
        fun <T> toCollection(elements: Array<out T>, destination: MutableCollection<in T>): Boolean {
            var changed = false
            // Adding continues after a rejected element, and the result is true if at least one
            // add changed the collection; adding [a, a] to an empty set returns true even though
            // only one a goes in.
            for (element in elements) if (destination.add(element)) changed = true
            return changed
        }
    }
}
