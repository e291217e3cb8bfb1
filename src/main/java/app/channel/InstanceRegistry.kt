/*
 * addInstance writes one object into four maps at once. Lookups by object go through the
 * weak-keyed instanceIds, and lookups by id go through the weak references in instancesById. purge
 * drains the reference queue and removes the id entries of collected objects. Object lookups
 * compare with equals and hashCode, as WeakHashMap does.
 */
package app.channel

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Maps objects to the ids that both sides of the channels know them by. Objects are held weakly
 * and kept alive by retainedInstances until the other side releases them.
 */
class InstanceRegistry {
    val instanceIds = WeakHashMap<Any, Long>()
    val instancesById = HashMap<Long, WeakReference<Any>>()
    /**
     * Strong references: an object stays reachable while its id is in here.
     */
    val retainedInstances = HashMap<Long, Any>()
    val pendingReferences = HashMap<WeakReference<Any>, Long>()
    private val referenceQueue = ReferenceQueue<Any>()
    /**
     * Host-created ids count up from here: the first call returns 65536 and the next returns
     * 65537.
     */
    private var nextHostId = 65536L

    fun addInstance(instance: Any, identifier: Long) {
        val reference = WeakReference(instance, referenceQueue)
        instanceIds[instance] = identifier
        instancesById[identifier] = reference
        retainedInstances[identifier] = instance
        pendingReferences[reference] = identifier
    }

    fun addHostCreatedInstance(instance: Any?): Long {
        val identifier = nextHostId++
        addInstance(instance!!, identifier)
        return identifier
    }

    /**
     * Null when the id is unknown or its object has been collected.
     */
    fun getInstance(identifier: Long?): Any? = instancesById[identifier]?.get()

    fun containsInstance(instance: Any?): Boolean = instanceIds.containsKey(instance)

    fun getIdentifier(instance: Any?): Long? = instanceIds[instance]

    /** Drops the entries of objects that have been collected since they were released. */
    fun purge() {
        while (true) {
            val reference = referenceQueue.poll() ?: return
            // A reference that is not in pendingReferences is skipped; the loop ends only when the
            // queue is empty.
            val identifier = pendingReferences.remove(reference) ?: continue
            instancesById.remove(identifier)
            retainedInstances.remove(identifier)
        }
    }
}
