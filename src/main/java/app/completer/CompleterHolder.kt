/*
 * Each call completes the future only while it is pending; later calls on a completed future have
 * no effect.
 */
package app.completer

import app.futures.ChainedFuture

/** Completes the future that AppLog.toFuture handed out. */
class CompleterHolder(private val future: ChainedFuture) {
    fun set(value: Any?) = future.complete(value)
    fun setException(t: Throwable) = future.completeExceptionally(t)
}
