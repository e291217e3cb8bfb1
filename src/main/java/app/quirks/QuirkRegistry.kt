/*
 * One process-wide map from each quirk's class to its instance; a second put for the same class
 * replaces the first.
 */
package app.quirks

/** The quirks of this device, by class. */
object QuirkRegistry {
    val quirks = HashMap<Class<*>, Any>()
}
