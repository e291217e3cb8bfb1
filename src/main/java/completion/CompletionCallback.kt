/*
 * A callback with one method, complete, that takes no arguments and returns nothing.
 */
package completion

fun interface CompletionCallback {
    fun complete()
}
