/*
 * Drives one video encoder through its lifecycle. Resolvers receive completers for pending
 * futures. SessionCompleterResolver stores the ready or released completer on the session.
 * EncoderConfigureResolver creates the encoder, marks the session READY and completes both its own
 * future and the ready one. abort moves straight to RELEASED and completes the released future.
 */
package app.recorder

import androidx.camera.core.impl.R0_2
import app.completer.CompleterHolder
import app.concurrent.PendingFuture
import app.helpers.Resolver
import app.surface.VideoSurfaceRequest
import encoder.EncoderInfo
import java.util.concurrent.Executor

interface AudioCallback

class EncoderSpec

fun interface EncoderFactory {
    fun create(executor: Executor, spec: EncoderSpec, timebase: R0_2?): EncoderInfo
}

enum class EncoderSessionState { NOT_INITIALIZED, INITIALIZING, PENDING_RELEASE, READY, RELEASED }

/** One video encoder for one surface request. executor is the sequential one. */
class EncoderSession(val factory: EncoderFactory, val executor: Executor, val encoderExecutor: Executor) : video.VideoEncoderSession {
    /**
     * Only the configure resolver and abort change the state here, and a failed encoder creation
     * leaves it unchanged.
     */
    var state = EncoderSessionState.NOT_INITIALIZED
    var surfaceRequest: VideoSurfaceRequest? = null
    var readyFuture: PendingFuture<*>? = null
    var releasedFuture: PendingFuture<*>? = null
    var readyCompleter: CompleterHolder? = null
    var releasedCompleter: CompleterHolder? = null
    var encoder: EncoderInfo? = null

    override fun abort() {
        state = EncoderSessionState.RELEASED
        // Completes with null; if the kind 1 resolver has not attached yet, the safe call skips it
        // and nothing is completed.
        releasedCompleter?.set(null)
    }
}

/** Kind 0 keeps the completer of the ready future, 1 that of the released future. */
class SessionCompleterResolver(private val session: EncoderSession, private val kind: Int) : Resolver {
    override fun attachCompleter(completer: CompleterHolder) {
        // Any kind other than 0, 2 for example, is treated as 1.
        if (kind == 0) session.readyCompleter = completer else session.releasedCompleter = completer
    }
}

/** Creates the session's encoder; the session is then ready and the future gets the encoder. */
class EncoderConfigureResolver(
    private val session: EncoderSession, request: VideoSurfaceRequest, private val timebase: R0_2?,
    infoFinder: Any?, private val spec: EncoderSpec
) : Resolver {
    override fun attachCompleter(completer: CompleterHolder) {
        try {
            // The encoder is built on encoderExecutor, not on the session's sequential executor.
            val encoder = session.factory.create(session.encoderExecutor, spec, timebase)
            session.encoder = encoder
            session.state = EncoderSessionState.READY
            // The ready future gets null only if the kind 0 resolver ran first; this resolver's
            // own future gets the encoder itself.
            session.readyCompleter?.set(null)
            completer.set(encoder)
        } catch (t: Throwable) {
            // A throw from create fails only this future; encoder and state keep their earlier
            // values, and the ready future stays pending.
            completer.setException(t)
        }
    }
}

class SurfaceRequestHandler(val recorder: VideoRecorder)
