/*
 * CodecEncoder drives a MediaCodec through EncoderState: start acts only from CONFIGURED, pause
 * only from STARTED, and releaseInternal releases the codec from any state. reset reconfigures the
 * codec with its original format but leaves the tracked state unchanged. Failures are reported as
 * EncoderFailure through EncoderCallback. ListenerTask wraps the start notification as a Runnable.
 */
package app.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import androidx.camera.core.impl.t0_2
import java.util.concurrent.Executor

enum class EncoderState { CONFIGURED, STARTED, PAUSED, PENDING_START, PENDING_START_PAUSED, PENDING_RELEASE, ERROR, RELEASED }

interface EncoderCallback {
    /**
     * A default no-op, so implementers must supply only onError.
     */
    fun onEncodeStart() {}
    fun onError(failure: EncoderFailure)
}

class EncoderFailure(message: String?, cause: Throwable?) : Exception(message, cause)

interface EncoderInput

open class SurfaceInput : EncoderInput

/** A MediaCodec encoder, configured with format, and its state machine. */
class CodecEncoder(val codec: MediaCodec, private val format: MediaFormat, val input: EncoderInput) : encoder.EncoderInfo() {
    val tag = "CodecEncoder"
    var skipFlush = false
    var flushed = false
    private var current = EncoderState.CONFIGURED
    val state get() = current

    /**
     * Assigns with no transition check, so any state can follow any other through this method.
     */
    fun setState(state: EncoderState) {
        current = state
    }

    fun reset() {
        // MediaCodec.reset returns the codec to its uninitialized state, so configure must follow
        // before the codec can start again.
        codec.reset()
        // A null surface and crypto; the encode flag configures the codec as an encoder.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    fun start() {
        // In any other state this does nothing, so a second start never calls codec.start twice.
        if (current == EncoderState.CONFIGURED) {
            codec.start()
            setState(EncoderState.STARTED)
        }
    }

    fun pause() {
        if (current == EncoderState.STARTED) setState(EncoderState.PAUSED)
    }

    fun releaseInternal() {
        // start and pause are no-ops from RELEASED, so the tracked state stays there.
        codec.release()
        setState(EncoderState.RELEASED)
    }
}

class EncoderStateObserver(val encoder: CodecEncoder)

class ObservableState(var state: Any?) {
    /**
     * Keyed by observer, so adding the same observer twice keeps only its latest executor.
     */
    val observers = HashMap<t0_2, Executor>()
}

/** Kind 1: tells the listener that encoding started. */
class ListenerTask(private val listener: EncoderCallback, kind: Int) : Runnable {
    override fun run() = listener.onEncodeStart()
}
