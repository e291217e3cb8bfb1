/*
 * A single-method interface, so a lambda can serve as a backend's event factory.
 */
package app.backend

import app.event.EventPayload

/** A transport backend: makes its own form of an event. */
fun interface TransportFactory {
    fun create(event: EventPayload): EventPayload
}
