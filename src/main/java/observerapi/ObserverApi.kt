/*
 * Host-side observer API that holds a messenger, an instance registry and a callback field, all
 * set from outside. It creates observers bound to itself.
 */
package observerapi

import app.channel.InstanceRegistry
import io.flutter.plugins.camerax.z_2
import observers.ObserverRequest

/** Observer host API; callbackApi is its Dart side on the same messenger. */
class ObserverApi {
    var messenger: V5.BinaryMessenger? = null
    var instanceManager: InstanceRegistry? = null
    var callbackApi: z_2? = null

    /** Registers a new observer bound to this API under id and returns it (it crosses as its id). */
    fun initialize(id: Long?): Any? = ObserverRequest().also {
        it.hostApi = this
        // Both !! throw NullPointerException when the registry is unset or id is null, and then
        // nothing is registered.
        instanceManager!!.addInstance(it, id!!)
    }
}
