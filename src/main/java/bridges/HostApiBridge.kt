/*
 * Camera host API. Each create call turns its arguments into a small value holder and registers it
 * in the instance registry under the caller's id. Use-case and preview ids are resolved through
 * that same registry at creation time, so the holders that refer to them see whatever is
 * registered at that moment.
 */
package bridges

import android.util.Size
import app.channel.InstanceRegistry
import io.flutter.plugins.camerax.V_2
import io.flutter.plugins.camerax.Y_2
import io.flutter.plugins.camerax.c0_2

/** Camera host API: each create builds its object from the arguments and registers it under the given id. */
class HostApiBridge(messenger: V5.BinaryMessenger, val instanceManager: InstanceRegistry, kind: Int) {
    fun createWithOptions(id: Long?, options: Map<Any?, Any?>?) = register(CaptureOptions(options), id)

    fun createWithModes(id: Long?, lensFacing: Y_2?, lensDirection: c0_2?) = register(CameraSelection(lensFacing, lensDirection), id)

    /** The use cases are given by their ids and must already be registered. */
    fun createWithItems(id: Long?, useCaseIds: List<Long?>?, group: Boolean?) =
        register(UseCaseGroup(useCaseIds?.map { instanceManager.getInstance(it) }, group), id)

    fun createWithIds(id: Long?, previewId: Long?, displayOrientation: Long?, orientation: Long?) =
        register(PreviewOrientation(instanceManager.getInstance(previewId), displayOrientation, orientation), id)

    fun createWithResolution(id: Long?, resolution: V_2?, rotation: Long?) =
        register(TargetResolution(resolution?.let { Size(it.a.toInt(), it.b.toInt()) }, rotation), id)

    /**
     * A null id throws here, before anything is registered.
     */
    private fun register(instance: Any, id: Long?) = instanceManager.addInstance(instance, id!!)
}

/**
 * These holders keep their arguments unchanged, nulls included.
 */
class CaptureOptions(val options: Map<Any?, Any?>?)
class CameraSelection(val lensFacing: Y_2?, val lensDirection: c0_2?)
class UseCaseGroup(val useCases: List<Any?>?, val group: Boolean?)
class PreviewOrientation(val preview: Any?, val displayOrientation: Long?, val orientation: Long?)
class TargetResolution(val resolution: Size?, val rotation: Long?)
