/*
 * AudioInput tracks the recording's lifecycle state together with the executor and task that
 * receive recording callbacks. AudioStream holds its audio callback and the serial executor that
 * runs it.
 */
package app.audio

import app.callbacks.CallbackTask
import app.executors.SerialExecutor
import app.recorder.AudioCallback
import java.util.concurrent.Executor

class AudioInput {
    enum class State { CONFIGURED, STARTED, RELEASED }

    var state = State.CONFIGURED
    var callbackExecutor: Executor? = null
    var recordingCallback: CallbackTask? = null
}

class AudioStream {
    var callback: AudioCallback? = null
    var executor: SerialExecutor? = null

    /**
     * Sets both in one call, so the callback and its executor are replaced together.
     */
    fun setCallback(callback: AudioCallback?, executor: SerialExecutor?) {
        this.callback = callback
        this.executor = executor
    }
}

class AudioSourceOwner(val stream: AudioStream)
