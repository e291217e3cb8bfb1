/*
 * Single-method interface, so a Kotlin or Java lambda can implement it.
 */
package pluginresults

/** A pending plugin result: null on success, else the error. */
fun interface PluginResultHolder {
    fun deliver(value: Any?)
}
