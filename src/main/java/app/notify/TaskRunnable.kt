/*
 * Runs one deferred action, chosen by caseId, against three untyped slots: receiver, extra and
 * payload. Each constructor fills the slots and picks the case, and run casts the slots to the
 * types that case expects, so a wrong pairing fails only when run is called. The actions bridge
 * work between threads and APIs: some report a result or exception through a TaskCompletionSource,
 * some forward to executors or listeners, and others drive encoder sessions, camera surfaces or
 * view transitions. The instance keeps no state of its own, but most cases change the objects they
 * are handed.
 */
package app.notify

import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.support.v4.media.session.a_2
import android.util.Log
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.camera.core.impl.F0
import androidx.camera.core.impl.R0_2
import androidx.camera.core.impl.m_2
import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.t0_2
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.appinfo.FirebaseAppInfo
import app.audio.AudioInput
import app.audio.AudioSourceOwner
import app.callbacks.CallbackTask
import app.camera.CameraProviderHandle
import app.camerahost.CameraHostHolder
import app.capture.ScreenFlashTask
import app.channel.CompatWebViewClientCallback
import app.channel.InstanceRegistry
import app.channel.ReplyHandler
import app.channel.WebViewClientCallback
import app.checks.ThreadAssert
import app.completer.CompleterHolder
import app.concurrent.PendingFuture
import app.crashevents.NonFatalEvent
import app.crashlytics.CrashReportingCore
import app.crashlytics.IndexedTask
import app.crashplugin.CrashCollectionPlugin
import app.defaults.DefaultFactory
import app.emoji.EmojiCompatTask
import app.encoder.CodecEncoder
import app.encoder.EncoderCallback
import app.encoder.EncoderFailure
import app.encoder.EncoderState
import app.encoder.EncoderStateObserver
import app.encoder.ListenerTask
import app.encoder.ObservableState
import app.encoder.SurfaceInput
import app.errors.ErrorResponses
import app.executors.SerialExecutor
import app.flash.ScreenFlashUi
import app.fonts.FontLoadCallback
import app.futures.ChainedFuture
import app.futures.FailedResult
import app.futures.FutureUtils
import app.crashlytics.TaggedHandler
import app.helpers.AppLog
import app.keyboard.KeyPair
import app.logging.LogUtil
import app.messages.PigeonCodec
import app.messages.PigeonMessenger
import app.observers.LiveDataBridge
import app.pigeon.PigeonHost
import app.plugin.CustomPluginHost
import app.plugin.ResourceKey
import app.plugincore.CorePluginHost
import app.plugincore.PigeonInitializeResponse
import app.plugincore.ResultCallback
import app.quirks.QuirkRegistry
import app.recorder.AudioCallback
import app.recorder.EncoderConfigureResolver
import app.recorder.EncoderSession
import app.recorder.EncoderSessionState
import app.recorder.EncoderSpec
import app.recorder.SessionCompleterResolver
import app.recorder.SurfaceRequestHandler
import app.recorder.VideoRecorder
import app.reporting.SessionReporter
import app.session.SurfaceCallbackHolder
import app.surface.VideoSurfaceRequest
import app.transition.TransitionCleaner
import app.util.KeyResponder
import app.util.SimpleMap
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.util.AbstractMap
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the three slots and the case number that run dispatches on; what each slot must hold
 * depends entirely on caseId.
 */
class TaskRunnable(
    @JvmField val receiver: Any?,
    @JvmField val extra: Any?,
    @JvmField val payload: Any?,
    @JvmField val caseId: Int
) : Runnable {

    /**
     * Puts holder in receiver, callback in extra and future in payload for case 24, where the
     * future's value is registered and its identifier returned through the callback.
     */
    constructor(holder: ChannelBundle?, future: ChainedFuture?, callback: ResultCallback?) :
            this(holder, callback, future, 24)

    /**
     * The code argument is dropped; message goes to extra and cause to payload, which case 15
     * wraps into an EncoderFailure.
     */
    constructor(callback: EncoderCallback?, code: Int, message: String?, cause: Throwable?) :
            this(callback, message, cause, 15)

    /**
     * extra is null, so case 7 ends the transition of the cleaner's operation's view.
     */
    constructor(container: ViewGroup?, cleaner: TransitionCleaner?) :
            this(container, null, cleaner, 7)

    /**
     * Any caseId from 0 to 25 has its own branch; every other value falls through to the final
     * branch.
     */
    override fun run() {
        when (caseId) {
            // Logs that the listener in extra is done, then removes the payload future from the
            // task's pending list; remove drops the first equal element and does nothing when it
            // is absent.
            0 -> {
                val task = receiver as ActionTask
                Log.d("RequestMonitor", "RequestListener " + (extra as RequestListener?) + " done " + task)
                (task.pending as MutableList<Any?>).remove(payload as PendingFuture<*>?)
            }
            1 -> {
                val intent = extra as Intent?
                val completion = payload as TaskCompletionSource<Void>
                val service = receiver as IntentHandlerService
                // The finally completes the source with null even when handleIntent throws, so
                // waiters on the task are released while the exception still leaves run.
                try {
                    service.handleIntent(intent)
                } finally {
                    completion.setResult(null)
                }
            }
            2 -> {
                val callback = extra as a_2?
                val executor = payload as ThreadPoolExecutor
                val task = receiver as EmojiCompatTask
                try {
                    // A null font config is turned into an exception so that it goes down the same
                    // failure path as a load error.
                    val config = AppLog.createFontConfig(task.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = config.loader
                    // The executor is stored under the loader's lock before load is called, and
                    // the same executor is also passed to the FontLoadCallback.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    loader.load(
                        FontLoadCallback(
                            callback,
                            executor
                        )
                    )
                } catch (t: Throwable) {
                    // Any failure, including a missing font provider, is reported to callback and
                    // the executor is shut down. callback must be non-null, or !! throws from
                    // inside the catch.
                    callback!!.p(t)
                    executor.shutdown()
                }
            }
            3 -> {
                val responder = receiver as KeyResponder
                val keyPair = extra as KeyPair
                val event = payload as KeyEvent
                // Passes false as the first argument together with the pair's physical and logical
                // keys, stamped with the original event's time.
                responder.synthesizeEvent(false, keyPair.physicalKey, keyPair.logicalKey, event.eventTime)
            }
            4 -> {
                receiver as CustomPluginHost
                // extra runs while the host is active and payload otherwise; whichever is chosen
                // must be a Runnable or the cast throws.
                val value = if (receiver.isActive) extra else payload
                (value as Runnable).run()
            }
            5 -> {
                receiver as CameraHostHolder
                // Hands the key and map entry to the holder unchanged; either may be null.
                val key = extra as ResourceKey?
                val entry = payload as MutableMap.MutableEntry<*, *>?
                receiver.handleEntry(key, entry)
            }
            6 -> {
                receiver as PigeonHost
                // extra runs when the host is ready and payload otherwise, so both slots must hold
                // a Runnable.
                val statement = if (receiver.isReady) extra else payload
                (statement as Runnable).run()
            }
            7 -> {
                val viewGroup = receiver as ViewGroup
                val cleaner = payload as TransitionCleaner
                // Without a view in extra, the transition of the operation's view ends.
                val view = (extra ?: cleaner.operation!!.view) as View?
                viewGroup.endViewTransition(view)
                // The operation is completed only after endViewTransition has been called for the
                // chosen view.
                cleaner.operation!!.complete()
            }
            8 -> {
                val core = receiver as CrashReportingCore
                val controller = core.controller

                // Thread and time are taken when the task runs, not when it was created.
                val thread: Thread = Thread.currentThread()
                val timestamp: Long = System.currentTimeMillis()

                val handlerState = controller.handlerState
                // Nothing is written while the handler state reports an exception already being
                // handled; a missing handler state does not block the write.
                if (handlerState == null || !handlerState.isHandlingException.get()) {
                    // Integer division drops the milliseconds, for example 12345 ms becomes 12 s.
                    val timestampSeconds = timestamp / 1000L
                    val sessionId: String? = controller.currentSessionId()

                    // Without an open session there is nowhere to attach the event, so only a
                    // warning is logged.
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null)
                    } else {
                        val keys = payload as Map<String, String>?

                        val writeEvent = NonFatalEvent(sessionId, timestampSeconds, keys)
                        val reporter: SessionReporter = controller.reportingCoordinator
                        // Logged only when verbose logging is enabled for the tag.
                        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                            Log.v("FirebaseCrashlytics", "Persisting non-fatal event for session $sessionId", null)
                        }
                        // extra carries the throwable and payload the custom keys; the event is
                        // written with type "error" and false as the last argument.
                        reporter.persistNonFatal(extra as Throwable?, thread, "error", writeEvent, false)
                    }
                }
            }
            9 -> {
                val recorder = receiver as VideoRecorder
                val previous = recorder.latestSurfaceRequest
                // Only a previous request that was never serviced is declined; a serviced one is
                // simply replaced.
                if (previous != null && !previous.isServiced()) {
                    recorder.latestSurfaceRequest.decline()
                }
                // The new request and the payload timebase are both stored on the recorder before
                // configure is called with true as its last argument.
                recorder.latestSurfaceRequest = extra as VideoSurfaceRequest?
                recorder.configure(recorder.latestSurfaceRequest, (payload as R0_2?).also { recorder.sourceTimebase = it }, true)
            }
            10 -> {
                val handler = receiver as SurfaceRequestHandler
                val surfaceRequest = extra as VideoSurfaceRequest
                // A serviced request never gets a new session and goes straight to the warning at
                // the end.
                val serviced = surfaceRequest.isServiced()
                val recorder = handler.recorder
                if (!serviced) {
                    val currentSession = recorder.encoderSession
                    // While INITIALIZING or READY, the current session is kept when it already serves
                    // this request and no reconfiguration is needed.
                    val keepSession = when (currentSession.state) {
                        // Sessions that are not set up or are being released are always replaced.
                        EncoderSessionState.NOT_INITIALIZED, EncoderSessionState.PENDING_RELEASE, EncoderSessionState.RELEASED -> false
                        EncoderSessionState.INITIALIZING, EncoderSessionState.READY -> currentSession.surfaceRequest === surfaceRequest && !recorder.needsReconfigure()
                    }
                    if (!keepSession) {
                        // Builds a fresh session from the recorder's encoder factory and both
                        // executors.
                        val encoderFactory = recorder.encoderFactory
                        val executor = recorder.executor
                        val sequentialExecutor = recorder.sequentialExecutor
                        val newVideoSessionInst = EncoderSession(
                            encoderFactory,
                            sequentialExecutor, executor
                        )
                        // The media spec is read from the observable's current value at this
                        // moment, so later changes do not reach this configuration.
                        val mediaSpec = VideoRecorder.currentValue(recorder.mediaSpecObservable) as EncoderSpec
                        val encoderInfoFinder = recorder.encoderInfoFinder
                        val videoCodecFuture: PendingFuture<*>
                        // A freshly built session is expected in NOT_INITIALIZED. In any other state,
                        // configuration is not attempted and the caller receives an already failed
                        // future.
                        videoCodecFuture = if (newVideoSessionInst.state != EncoderSessionState.NOT_INITIALIZED) {
                            FailedResult(
                                IllegalStateException(
                                    "configure() shouldn't be called in " + newVideoSessionInst.state
                                ), 1
                            )
                        } else {
                            // The state leaves NOT_INITIALIZED before the futures are created, so a
                            // second configure on this session takes the failure branch.
                            newVideoSessionInst.state = EncoderSessionState.INITIALIZING
                            newVideoSessionInst.surfaceRequest = surfaceRequest
                            LogUtil.debug("VideoEncoderSession", "Create VideoEncoderSession: $newVideoSessionInst")
                            // The ready and released futures get resolvers with tags 0 and 1 on
                            // the new session.
                            newVideoSessionInst.readyFuture = AppLog.toFuture(
                                SessionCompleterResolver(newVideoSessionInst, 0)
                            )
                            newVideoSessionInst.releasedFuture = AppLog.toFuture(
                                SessionCompleterResolver(newVideoSessionInst, 1)
                            )
                            // payload holds the timebase passed into the configure resolver along
                            // with the request, info finder and media spec.
                            val timebase = payload as R0_2?
                            val configureFuture = AppLog.toFuture(
                                EncoderConfigureResolver(
                                    newVideoSessionInst, surfaceRequest, timebase,
                                    encoderInfoFinder, mediaSpec
                                )
                            )
                            // The configure outcome is also reported on the session's own
                            // executor.
                            FutureUtils.addCallback(
                                configureFuture, TaggedHandler(
                                    newVideoSessionInst, 4
                                ), newVideoSessionInst.executor
                            )
                            // The result of nonCancellable becomes videoCodecFuture for the
                            // caller's callback.
                            FutureUtils.nonCancellable(configureFuture)
                        }
                        // The recorder switches to the new session whether configuration started
                        // or failed at once.
                        recorder.encoderSession = newVideoSessionInst
                        // The outcome goes to a CallbackTask with tag 25 on the sequential
                        // executor, which is given the handler and the new session.
                        FutureUtils.addCallback(
                            videoCodecFuture, CallbackTask(
                                25,
                                handler, newVideoSessionInst, false
                            ), sequentialExecutor
                        )
                        // Returning here means the warning below is logged only for a serviced
                        // request or a kept session.
                        return
                    }
                }
                LogUtil.warn(
                    "Recorder",
                    "Ignore the SurfaceRequest "
                            + surfaceRequest
                            + " isServiced: "
                            + surfaceRequest.isServiced()
                            + " VideoEncoderSession: "
                            + recorder.encoderSession
                            + " has been configured with a"
                            + " persistent in-progress recording."
                )
            }
            11 -> {
                // checkState rejects any thread other than the main one before anything is
                // changed.
                ThreadAssert.checkState(
                    "Surface update cancellation should only occur on main thread.",
                    ErrorResponses.isMainThread()
                )
                (receiver as AtomicBoolean).set(true)
                val callableSurfaceRequestCallback = extra as F0
                // The payload callback is removed from the list on the request callback and from
                // its second collection, so neither keeps it.
                val surfaceList = callableSurfaceRequestCallback.b.f as ArrayList<Any?>
                val callback = payload as m_2?
                surfaceList.remove(callback)
                callableSurfaceRequestCallback.e.remove(callback)
            }
            12 -> {
                val audioInput = receiver as AudioInput
                // In any state other than the three named ones, run does nothing.
                val state = audioInput.state
                // While CONFIGURED the executor and callback are stored. STARTED and RELEASED throw.
                if (state != AudioInput.State.CONFIGURED) {
                    if (state == AudioInput.State.STARTED || state == AudioInput.State.RELEASED) {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                } else {
                    audioInput.callbackExecutor = extra as Executor?
                    audioInput.recordingCallback = payload as CallbackTask?
                }
            }
            13 -> {
                // A non-null executor that is not a SerialExecutor fails the cast before
                // setCallback is reached.
                val stream = (receiver as AudioSourceOwner).stream
                val executor = payload as Executor?
                val callback = extra as AudioCallback?
                stream.setCallback(
                    callback,
                    executor as SerialExecutor?
                )
            }
            14 -> {
                val appInfo = extra as FirebaseAppInfo
                val taskCompletionSource = payload as TaskCompletionSource<Any>
                try {
                    // ensureActive is checked before each read from the app info, so a deleted app
                    // fails the task rather than returning stale data.
                    appInfo.ensureActive()
                    val name: String? = appInfo.name
                    appInfo.ensureActive()
                    val options = CorePluginHost.toPigeonOptions(appInfo.options)
                    val isDataCollectionDefaultEnabled: Boolean? = appInfo.isDataCollectionDefaultEnabled()
                    // Tasks.await blocks this thread until the constants task finishes; its
                    // failure is thrown here and caught below.
                    val pluginConstants = Tasks.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(
                            appInfo
                        )
                    )
                    val response = PigeonInitializeResponse()
                    // Required fields are checked only after every value has been gathered; a null
                    // name or null constants fails the whole task.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    response.name = name
                    response.options = options
                    response.isAutomaticDataCollectionEnabled = isDataCollectionDefaultEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    response.pluginConstants = pluginConstants
                    taskCompletionSource.setResult(response)
                } catch (e: Exception) {
                    // Any exception, whether from the app info, the await or the null checks,
                    // completes the task with it instead of a result.
                    taskCompletionSource.setException(e)
                }
            }
            15 -> {
                val message = extra as String?
                val cause = payload as Throwable?

                val failure = EncoderFailure(message, cause)
                // receiver must be the EncoderCallback, which gets the wrapped failure on the
                // thread running this task.
                val callback = receiver as EncoderCallback
                callback.onError(failure)
            }
            16 -> {
                val encoder = receiver as CodecEncoder

                val list = extra as List<*>?

                val runnable = payload as Runnable?

                if (encoder.state != EncoderState.ERROR) {
                    if (!list!!.isEmpty()) {
                        LogUtil.debug(encoder.tag, "encoded data and input buffers are returned")
                    }
                    // The codec is stopped when the input is not a SurfaceInput, when skipFlush is
                    // set, or when the quirk is present; only otherwise is it flushed and marked
                    // flushed.
                    if (!(encoder.input is SurfaceInput) || encoder.skipFlush || QuirkRegistry.quirks.get(
                            StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java
                        ) != null
                    ) {
                        encoder.codec.stop()
                    } else {
                        encoder.codec.flush()
                        encoder.flushed = true
                    }
                }
                runnable?.run()
                // The state is read after the runnable has run.
                val tmpState =
                    encoder.state
                // PENDING_RELEASE releases the encoder; every other state resets it unless it was
                // flushed and then returns to CONFIGURED.
                if (tmpState === EncoderState.PENDING_RELEASE) {
                    encoder.releaseInternal()
                } else {
                    if (!encoder.flushed) {
                        encoder.reset()
                    }
                    encoder.setState(EncoderState.CONFIGURED)
                    // A pending start is restarted, and PENDING_START_PAUSED is paused again right
                    // after, so the encoder ends where it was headed.
                    if (tmpState === EncoderState.PENDING_START || tmpState === EncoderState.PENDING_START_PAUSED) {
                        encoder.start()
                        if (tmpState === EncoderState.PENDING_START_PAUSED) {
                            encoder.pause()
                        }
                    }
                }
            }
            17 -> {
                // Registering an observer that is already in the map replaces its executor, and
                // the current state is posted to it at once on that executor.
                val observable = receiver as ObservableState
                val map = observable.observers
                val observer = extra as t0_2
                val executor = payload as Executor
                map[observer] = executor
                executor.execute(
                    IndexedTask(
                        18,
                        observer,
                        observable.state
                    )
                )
            }
            18 -> {
                val executor = extra as Executor?
                val listener = payload as EncoderCallback
                val codec = (receiver as EncoderStateObserver).encoder
                // Nothing is posted while the encoder is in ERROR.
                if (codec.state != EncoderState.ERROR) {
                    try {
                        // A rejected post is logged rather than thrown, so run returns normally.
                        executor!!.execute(ListenerTask(listener, 1))
                    } catch (e: RejectedExecutionException) {
                        LogUtil.error(codec.tag, "Unable to post to the supplied executor.", e)
                    }
                }
            }
            19 -> {
                val taskCompletionSource1 = extra as TaskCompletionSource<Any>
                val firebaseAppInfo1 = payload as FirebaseAppInfo?
                val plugin = receiver as CrashCollectionPlugin
                try {
                    // The result map stays empty unless the app is named "[DEFAULT]".
                    val returnResults: AbstractMap<String, Any?> = SimpleMap(0)
                    firebaseAppInfo1!!.ensureActive()
                    if (firebaseAppInfo1.name.equals("[DEFAULT]")) {
                        // The flag is read for the default app, which holds the same name as
                        // firebaseAppInfo1 here.
                        val flag = CrashCollectionPlugin.isCollectionEnabled(plugin, FirebaseAppInfo.getDefault())
                        returnResults["isCrashlyticsCollectionEnabled"] = flag
                    }
                    taskCompletionSource1.setResult(returnResults)
                } catch (e: Exception) {
                    taskCompletionSource1.setException(e)
                }
            }
            20 -> {
                val liveData: LiveData<Any?> = (receiver as LiveDataBridge).liveData as MutableLiveData<Any?>
                val oldObserver = extra as n0_2?
                if (oldObserver != null) liveData.removeObserver(oldObserver)
                liveData.observeForever(payload as n0_2)
            }
            21 -> {
                val parameters = extra as Map<String?, Any?>?
                val taskCompletionSource1 = payload as TaskCompletionSource<Any?>
                try {
                    val messaging = FirebaseMessaging.c()
                    // A missing "enabled" makes requireNonNull throw and a non-Boolean value makes
                    // the cast throw; both end in setException below.
                    val enabled: Any? = parameters!!["enabled"]
                    Objects.requireNonNull(enabled)

                    messaging.i(enabled as Boolean)
                    val map: AbstractMap<String, Any?> = SimpleMap(0)
                    map["isAutoInitEnabled"] = messaging.e.k()
                    taskCompletionSource1.setResult(map)
                } catch (e: Exception) {
                    taskCompletionSource1.setException(e)
                }
            }
            22 -> {
                // Both web view cases send the client, view and request through the api, differing
                // only in the ReplyHandler tag, 3 here and 4 below.
                val reply = ReplyHandler(3)
                val client = receiver as WebViewClientCallback
                val webView = extra as WebView?
                val request = payload as WebResourceRequest?
                client.api.requestLoading(client, webView, request, reply)
            }
            23 -> {
                val reply = ReplyHandler(4)
                val client = receiver as CompatWebViewClientCallback
                val webView = extra as WebView?
                val request = payload as WebResourceRequest?
                client.api.requestLoading(client, webView, request, reply)
            }
            24 -> {
                val listenableFuture = payload as PendingFuture<*>?
                val callback = extra as ResultCallback
                val bundle = receiver as ChannelBundle
                val registry = bundle.registry as InstanceRegistry
                // get blocks until the future completes; its failure, or the failure of anything
                // after it, is sent to the callback's error.
                try {
                    val processCameraProvider = listenableFuture!!.get() as CameraProviderHandle?
                    val binaryMessenger = bundle.messenger as PigeonMessenger?

                    if (!registry.containsInstance(processCameraProvider)) {
                        val reply = DefaultFactory()
                        val identifier = registry.addHostCreatedInstance(processCameraProvider)

                        val flutterApi = ChannelBundle(
                            binaryMessenger,
                            "dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create", PigeonCodec(), null, 15
                        )

                        flutterApi.send(
                            ArrayList<Any?>(listOf(identifier)), io.flutter.plugins.camerax.q_2(12, reply)
                        )
                    }
                    // The identifier is looked up again, which works both for the new instance and
                    // for one already registered.
                    val identifier = registry.getIdentifier(processCameraProvider)
                    callback.success(identifier)
                } catch (th: Exception) {
                    callback.error(th)
                }
            }
            25 -> {
                val task = receiver as ScreenFlashTask
                LogUtil.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
                val timeMillis = System.currentTimeMillis()
                // The deadline is three seconds after now, for example 10000 ms becomes 13000 ms.
                val deadline = TimeUnit.SECONDS.toMillis(3L) + timeMillis

                val ref = extra as AtomicReference<ScreenFlashUi?>
                val screenFlashUi = ref.get()
                // The flash UI is read from the reference when the task runs, and the completer in
                // payload is set to null after applyScreenFlash returns.
                task.screenFlash.applyScreenFlash(deadline, screenFlashUi)
                (payload as CompleterHolder).set(null)
            }
            else -> {
                // Any caseId outside 0 to 25 lands here, passing the session in extra and the
                // surface in payload to onSurfacePrepared.
                val holder = receiver as SurfaceCallbackHolder
                holder.callback.onSurfacePrepared(extra as CameraCaptureSession, payload as Surface)
            }
        }
    }
}
