/*
 * A FutureListener for use with FutureUtils.addCallback: on success it stores the configured
 * encoder on the target's recorder, and on failure it logs the error and records it there.
 */
package app.callbacks

import app.logging.LogUtil
import app.recorder.SurfaceRequestHandler
import encoder.EncoderInfo
import futures.FutureListener

/**
 * Kind 25: the outcome of an encoder session's configure. The encoder is kept only while its
 * session is still the recorder's. Also the type of the audio recording callback.
 */
class CallbackTask(kind: Int, private val target: Any?, private val session: Any?, flag: Boolean) : FutureListener {
    override fun onSuccess(result: Any?) {
        // target must be a SurfaceRequestHandler; otherwise the cast throws ClassCastException.
        val recorder = (target as SurfaceRequestHandler).recorder
        if (recorder.encoderSession === session) recorder.videoEncoder = result as EncoderInfo?
    }

    override fun handleError(t: Throwable) {
        LogUtil.debug("Recorder", "VideoEncoder Setup error: $t")
        (target as SurfaceRequestHandler).recorder.setupError = t
    }
}
