/*
 * Each task is wrapped so that finishing it, even by throwing, hands the next queued task to the
 * delegate.
 */
package app.executors

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs its tasks one at a time, in order, on the delegate. */
class SerialExecutor(private val delegate: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(Runnable { try { command.run() } finally { next() } })
        // A new chain starts only when idle; otherwise the running task's finally picks this task
        // up.
        if (active == null) next()
    }

    @Synchronized
    private fun next() {
        active = tasks.poll()
        active?.let { delegate.execute(it) }
    }
}
