/*
 * A Runnable that records an event, paired with its transport context, in the dispatcher's events
 * when it runs.
 */
package app.bridge

import app.event.EventPayload
import app.event.TransportEvent
import app.scheduler.EventDispatcher

/** Kind 10: persists an event, in its backend's form, for its transport. */
class DispatchRunnable(val dispatcher: EventDispatcher, val context: TransportEvent, val event: EventPayload, kind: Int) : Runnable {
    /**
     * The kind argument is not kept; run only adds the pair.
     */
    override fun run() {
        dispatcher.events.add(context to event)
    }
}
