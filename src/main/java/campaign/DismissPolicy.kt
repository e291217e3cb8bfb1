/*
 * Holds one untyped instance, null until assigned.
 */
package campaign

class DismissPolicy {
    var instance: Any? = null
}
