/*
 * An insertion-ordered map over a LinkedHashMap; capacity only sets the initial size, and put
 * returns the replaced value or null.
 */
package app.util

class SimpleMap(capacity: Int) : java.util.AbstractMap<String, Any?>() {
    private val map = LinkedHashMap<String, Any?>(capacity)
    override val entries get() = map.entries
    override fun put(key: String, value: Any?) = map.put(key, value)
}
