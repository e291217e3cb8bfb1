/*
 * An event source that also accepts payloads through dispatch.
 */
package dispatchers

import payloads.EventPayload
import sources.EventSource

interface EventDispatcher : EventSource {
    fun dispatch(payload: EventPayload)
}
