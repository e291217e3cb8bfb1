/*
 * Declares the destination of an event and an empty payload type.
 */
package app.event

/** Where an event goes: its transport backend. */
class TransportEvent(val backendName: String?)

class EventPayload
