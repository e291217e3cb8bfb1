/*
 * The analytics bridge keeps the event names that contextual triggers listen for; the set starts
 * empty, and setEventNames replaces it as a whole.
 */
package campaign

class ContextualTriggerHolder(val analyticsBridge: AnalyticsBridge)

/** The analytics events that contextual triggers listen for. */
class AnalyticsBridge {
    var names: Set<String> = emptySet()

    fun setEventNames(eventNames: Set<String>) {
        names = eventNames
    }
}
