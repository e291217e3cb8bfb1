/*
 * A single-method interface, so scheduling code can report its outcome through a lambda.
 */
package app.callback

/** Told whether an event was scheduled: null, or the error. */
fun interface TaskCompletionCallback {
    fun complete(error: Exception?)
}
