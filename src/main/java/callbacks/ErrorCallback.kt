/*
 * A single-method callback that accepts one value of any type, null included.
 */
package callbacks

fun interface ErrorCallback {
    fun accept(item: Any?)
}
