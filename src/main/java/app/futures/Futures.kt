/*
 * ChainedFuture adds executor-run listeners to CompletableFuture, and FailedResult is a future
 * already failed when built. FutureUtils.addCallback routes a completed future to onSuccess or
 * handleError. nonCancellable uses addCallback to copy a future's outcome into a new
 * ChainedFuture.
 */
package app.futures

import app.concurrent.PendingFuture
import futures.FutureListener
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

open class ChainedFuture : CompletableFuture<Any?>(), PendingFuture<Any?> {
    override fun addListener(listener: Runnable, executor: Executor) {
        // whenComplete fires on both success and failure, and at once if the future is already
        // done; either way, the listener runs on the executor.
        whenComplete { _, _ -> executor.execute(listener) }
    }
}

class FailedResult(cause: Throwable, kind: Int) : ChainedFuture() {
    init {
        // Failed from construction, so get throws ExecutionException wrapping cause.
        completeExceptionally(cause)
    }
}

object FutureUtils {
    /** On the executor, gives the callback the future's value, or the cause of its failure. */
    fun addCallback(future: PendingFuture<*>, callback: FutureListener, executor: Executor) = future.addListener({
        val value = try {
            // The future is done when the listener runs, so get does not block here.
            future.get()
        } catch (e: Exception) {
            // An ExecutionException is unwrapped to its cause; a cancellation or interruption is
            // passed on as is.
            return@addListener callback.handleError((e as? ExecutionException)?.cause ?: e)
        }
        callback.onSuccess(value)
    }, executor)

    /** A view of the future: cancelling it leaves the future running. */
    fun nonCancellable(future: PendingFuture<*>): PendingFuture<*> = ChainedFuture().also { view ->
        addCallback(future, object : FutureListener {
            override fun onSuccess(result: Any?) { view.complete(result) }
            override fun handleError(t: Throwable) { view.completeExceptionally(t) }
        }, Runnable::run)
    }
}
