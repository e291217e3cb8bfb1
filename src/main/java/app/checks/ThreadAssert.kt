/*
 * checkState throws IllegalStateException carrying the message when the condition is false.
 */
package app.checks

object ThreadAssert {
    fun checkState(message: String, condition: Boolean) = check(condition) { message }
}
