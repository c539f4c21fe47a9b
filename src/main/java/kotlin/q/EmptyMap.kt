/*
 * A single immutable map with no entries, for use wherever an empty Map is needed. Its key, value
 * and entry views are the shared EmptySet and EmptyList. It equals any empty Map and hashes to 0,
 * as every empty map does.
 */
package kotlin.q

import java.io.Serializable

/** Shared empty read-only map. */
internal object EmptyMap : Map<Any?, Nothing>, Serializable {
    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override val keys: Set<Any?> get() = EmptySet
    override val values: Collection<Nothing> get() = EmptyList
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = EmptySet

    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}
