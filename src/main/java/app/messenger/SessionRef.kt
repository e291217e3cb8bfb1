/*
 * Links an event channel's stream handler to its current session: SessionStore.ref starts null and
 * later points at the live SessionRef, whose closed flag starts false.
 */
package app.messenger

import app.holder.CameraHostHolder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** One event-sink session of an event channel; closed once its sink has ended. */
class SessionRef(val store: SessionStore) {
    val closed = AtomicBoolean()
}

/** The stream handler of an event channel: its current session and its channel. */
class SessionStore(val holder: CameraHostHolder) {
    val ref = AtomicReference<SessionRef?>()
}
