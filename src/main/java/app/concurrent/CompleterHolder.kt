/*
 * A completion target with separate paths for a result and a failure.
 */
package app.concurrent

interface CompleterHolder {
    fun success(result: Any?)
    fun error(error: Throwable)
}
