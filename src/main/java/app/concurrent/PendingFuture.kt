/*
 * Extends Future with listener registration, which ChainedFuture implements over
 * CompletableFuture.
 */
package app.concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Future

interface PendingFuture<V> : Future<V> {
    /** Runs the listener on the executor once the future is done. */
    fun addListener(listener: Runnable, executor: Executor)
}
