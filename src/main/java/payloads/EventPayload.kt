/*
 * An empty class whose instances are passed along as event payloads.
 */
package payloads

class EventPayload
