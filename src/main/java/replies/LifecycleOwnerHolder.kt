/*
 * Single-method interface that takes one reply value, which may be null.
 */
package replies

fun interface LifecycleOwnerHolder {
    fun reply(value: Any?)
}
