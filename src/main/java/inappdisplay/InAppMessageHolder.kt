/*
 * Keeps what showing an in-app message needs: display dependencies fixed at construction, and a
 * display that is null until one is attached and can be replaced later.
 */
package inappdisplay

import campaign.DisplayRequest

/** Shows in-app messages through display, when one is attached. */
class InAppMessageHolder(val dependencies: DisplayDependencies) {
    var display: InAppMessageDisplay? = null
}

fun interface InAppMessageDisplay {
    fun displayMessage(message: Any?, request: DisplayRequest)
}

class DisplayDependencies(
    val storageClient: Any?,
    val timeProvider: Any?,
    val schedulers: Any?,
    val limiterClient: Any?,
    val rateLimit: Any?,
    val loggerClient: Any?,
    val collectionHelper: Any?
)
