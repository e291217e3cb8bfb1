/*
 * CrashReportingCore holds a CrashController, which keeps the session reporter, an optional
 * handler state and the current session id.
 */
package app.crashlytics

import androidx.camera.core.impl.t0_2
import app.reporting.SessionReporter
import java.util.concurrent.atomic.AtomicBoolean

class CrashReportingCore(val controller: CrashController)

class CrashController(val reportingCoordinator: SessionReporter) {
    var handlerState: HandlerState? = null
    var sessionId: String? = null

    fun currentSessionId() = sessionId
}

class HandlerState {
    /**
     * Atomic, so the flag can be read and set from any thread.
     */
    val isHandlingException = AtomicBoolean()
}

/** Kind 18: hands the state to the observer. */
class IndexedTask(kind: Int, private val observer: Any?, private val state: Any?) : Runnable {
    /**
     * observer must be a t0_2, or the cast throws.
     */
    override fun run() = (observer as t0_2).a(state)
}
