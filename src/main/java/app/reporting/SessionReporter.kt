/*
 * Appends one list per persistNonFatal call, in call order; the thread is reduced to its name at
 * the moment of the call.
 */
package app.reporting

import app.crashevents.NonFatalEvent

/** Keeps each persisted event with its error, thread name and type. */
class SessionReporter {
    val events = ArrayList<List<Any?>>()

    fun persistNonFatal(error: Throwable?, thread: Thread, type: String, event: NonFatalEvent, fatal: Boolean) {
        events.add(listOf(error, thread.name, type, event))
    }
}
