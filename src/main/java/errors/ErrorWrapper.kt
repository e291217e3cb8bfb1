/*
 * Passes a throwable to ErrorResponses.wrapError and returns its list unchanged.
 */
package errors

import responses.ErrorResponses

object ErrorWrapper {
    fun wrap(exception: Throwable): List<Any?> = ErrorResponses.wrapError(exception)
}
