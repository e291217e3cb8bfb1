/*
 * A later entry under an equal key replaces the earlier value; a null entry stores null.
 */
package app.camerahost

import app.plugin.ResourceKey

/** Keeps the value of each handled entry under its key. */
class CameraHostHolder {
    val entries = HashMap<ResourceKey?, Any?>()

    fun handleEntry(key: ResourceKey?, entry: MutableMap.MutableEntry<*, *>?) {
        entries[key] = entry?.value
    }
}
