/*
 * Holds what event scheduling needs: the transport backends by name, the executor used for
 * persistence, a lock-free queue of event and payload pairs that several threads can add to, and
 * one logger shared by all instances.
 */
package app.scheduler

import app.backend.TransportFactory
import app.event.EventPayload
import app.event.TransportEvent
import app.executor.ExecutorService2
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Logger

/**
 * Schedules transport events: the backends by name, the executor that persists them, and the persisted
 * events.
 */
class EventDispatcher(val backends: Map<String?, TransportFactory>, val executor: ExecutorService2) {
    val events = ConcurrentLinkedQueue<Pair<TransportEvent, EventPayload>>()

    companion object {
        val logger: Logger = Logger.getLogger(EventDispatcher::class.java.name)
    }
}
