/*
 * For IllegalStateException("broken") the first two items are IllegalStateException and
 * java.lang.IllegalStateException: broken; the third item holds the stack trace.
 */
package responses

import android.util.Log

object ErrorResponses {
    /** The error reply of a failed call: [class name, message, cause and stack trace]. */
    fun wrapError(exception: Throwable): MutableList<Any?> = mutableListOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
}
