/*
 * Packs many unrelated deferred actions into one Runnable, and its integer kind decides at run
 * time how the four untyped slots are cast and used. A caller builds the task with the slots laid
 * out for one kind and hands it to an executor or handler. run then performs that single branch,
 * such as sending a scanner error over a binary messenger, dispatching a method call and
 * completing a completer, finishing loader setup on the main looper, persisting rollouts state,
 * initializing a Firebase app, forwarding WebView errors to Dart, scheduling a transport event or
 * relaying a camera capture callback. Instances share no state and never change after
 * construction.
 */
package app.tasks

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.bridge.DispatchRunnable
import app.bridge.FlutterApiCaller
import app.callback.TaskCompletionCallback
import app.channel.ReplyCallback
import app.channel.WebCallback
import app.channel.WebViewClientApi
import app.channel.WebViewClientHolder
import app.concurrent.CompleterHolder
import app.engine.InitCallback
import app.event.EventPayload
import app.event.TransportEvent
import app.executor.ExecutorService2
import app.firebase.FirebaseAppInfo
import app.firebase.FirebaseOptionsBuilder
import app.firebasecore.FirebaseAppRegistry
import app.firebasecore.FirebaseAppResult
import app.firebasecore.FirebaseOptionsData
import app.holder.CameraHostHolder
import app.loader.FlutterLoaderState
import app.loader.FlutterSettings
import app.loader.InitRunnable
import app.messages.WebViewMessages
import app.messenger.BinaryMessenger
import app.messenger.Codec
import app.messenger.SessionRef
import app.notify.CaptureCallbackHolder
import app.notify.ChannelHolder
import app.notify.ServiceRequest
import app.notify.TaskRunnable
import app.pigeon.PigeonHost
import app.plugin.CustomPluginHost
import app.registry.ApiRegistry
import app.rollouts.RolloutsFileStore
import app.scheduler.EventDispatcher
import app.state.RolloutsHolder
import app.util.CloseUtils
import app.webkit.WebErrorHolder
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Tasks
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Each instance runs exactly one branch; running the same instance twice repeats its side effect,
 * such as a second message send or a second file write.
 */
class CallbackTask : Runnable {
    /**
     * The meaning and type of target, argument, extra and payload depend entirely on kind, and a
     * mismatch shows up only in run as a ClassCastException.
     */
    val target: Any?
    val argument: Any?
    val extra: Any?
    val payload: Any?
    val kind: Int

    /**
     * Builds a kind 1 task with a fixed error code as argument and a null payload, so the codec in
     * run encodes the error text from extra together with a null payload.
     */
    constructor(target: ChannelHolder?, extra: String?) {
        kind = 1
        this.target = target
        this.argument = "MOBILE_SCANNER_BARCODE_ERROR"
        this.extra = extra
        this.payload = null
    }

    /**
     * The caller must place objects of the types the chosen kind casts to, in the slot order that
     * branch reads them.
     */
    constructor(target: Any?, argument: Any?, extra: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.argument = argument
        this.extra = extra
        this.payload = payload
    }

    override fun run() {
        // Kinds 0 to 13 have their own branch; any other value, including negatives and 14 or
        // more, falls through to the capture-failure branch.
        when (kind) {
            0 -> {
                // The request, executor and registry are passed on to the binder unchanged.
                val registry = this.payload as ApiRegistry
                val executor = this.extra as ExecutorService
                (target as ServiceBinder).connect(argument as ServiceRequest, executor, registry)
            }

            1 -> {
                // If the holder has no session, or the session is marked closed, this branch does
                // nothing and the error is dropped.
                val slot = (target as ChannelHolder).session as SessionRef?
                if (slot != null && !slot.closed.get()) {
                    val store = slot.store
                    // Only the session that is still current may deliver the error.
                    if ((store.ref as AtomicReference<*>).get() === slot) {
                        val holder = store.holder as CameraHostHolder
                        val messenger = holder.messenger as BinaryMessenger
                        // The encoded message carries payload, the error code from argument and
                        // the text from extra, and it is sent on the holder's channel name.
                        val message = (holder.codec as Codec).encode(payload, argument as String?, extra as String?)
                        messenger.send(holder.channelName as String?, message)
                        return
                    }
                }
            }

            2 -> {
                val call = argument as MethodCallPayload
                val callback = payload as CompleterHolder
                val host = target as CustomPluginHost
                try {
                    // Success is reported only if dispatch returns normally; a RuntimeException
                    // goes to the completer instead of escaping run, while other throwables are
                    // not caught here.
                    host.handler.dispatch(call, extra as Map<String?, Any>?)
                    callback.success(null)
                } catch (e: RuntimeException) {
                    callback.error(e)
                }
            }

            3 -> {
                val call = argument as MethodCallPayload
                val callback = payload as CompleterHolder
                val host = target as PigeonHost
                try {
                    // Same as kind 2 but for the PigeonHost handler.
                    host.handler.dispatch(call, extra as Map<String?, Any>?)
                    callback.success(null)
                } catch (e: RuntimeException) {
                    callback.error(e)
                }
            }

            4 -> {
                val holder = target as FlutterLoaderState
                try {
                    // Blocks the running thread until the settings future finishes and discards
                    // its value, so this only waits and surfaces failure; a failure is logged and
                    // rethrown wrapped, and InitRunnable is then never posted.
                    holder.settingsFuture.get() as FlutterSettings?
                } catch (e: java.lang.Exception) {
                    Log.e("FlutterLoader", "Flutter initialization failed.", e)
                    throw java.lang.RuntimeException(e)
                }
                val mainLooper = Looper.getMainLooper()
                // On API 28 and above, Handler.createAsync posts asynchronous messages that are
                // not held back by synchronization barriers; older versions fall back to a plain
                // main-looper handler.
                val mainHandler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Handler.createAsync(mainLooper)
                } else {
                    Handler(mainLooper)
                }
                val callback = payload as InitCallback
                val context = argument as Context
                val handler = extra as Handler
                // The rest of initialization runs on the main thread with the context, the
                // caller's handler and the callback.
                mainHandler.post(InitRunnable(holder, context, handler, callback))
            }

            5 -> {
                val stateHolder = target as RolloutsHolder
                // The id is saved only when the markable reference holds a non-null value; the
                // mark bit is not consulted.
                val sessionId = (stateHolder.idReference as AtomicMarkableReference<*>).reference
                val cacheDir = argument as String?
                val store = stateHolder.fileStore as RolloutsFileStore
                if (sessionId != null) {
                    store.saveId(cacheDir, (stateHolder.idReference as AtomicMarkableReference<*>).reference as String?)
                }
                val assignmentByKey = extra as Map<String?, Any?>
                // An empty map skips saveRollouts, which leaves any earlier stored rollouts for
                // this argument untouched.
                if (!assignmentByKey.isEmpty()) {
                    store.saveRollouts(cacheDir, assignmentByKey, false)
                }
                val activeAssignments = payload as List<Any?>
                // The state file is resolved per argument under the store's directory.
                val markerFile = store.directory.fileFor(cacheDir, "rollouts-state")
                // An empty list writes nothing and only logs. A list of two assignments is encoded
                // to JSON and written to the rollouts-state file, replacing its contents because
                // FileOutputStream opens without append.
                if (activeAssignments.isEmpty()) {
                    RolloutsFileStore.log(markerFile, "Rollout state is empty for session: $cacheDir")
                } else {
                    var jsonOut: java.io.Writer? = null
                    try {
                        try {
                            val json = RolloutsFileStore.encode(activeAssignments)
                            jsonOut =
                                java.io.BufferedWriter(
                                    java.io.OutputStreamWriter(
                                        java.io.FileOutputStream(markerFile), RolloutsFileStore.CHARSET
                                    )
                                )
                            jsonOut.write(json)
                            jsonOut.flush()
                        } catch (e: java.lang.Exception) {
                            android.util.Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            // On any encoding or write failure, the partly written file is deleted
                            // so that no truncated state stays on disk.
                            RolloutsFileStore.delete(markerFile)
                        }
                    } finally {
                        // Runs even when the writer was never created, in which case jsonOut is
                        // still null.
                        CloseUtils.close(jsonOut, "Failed to close rollouts state file.")
                    }
                }
            }

            6 -> {
                val rawOptions = argument as FirebaseOptionsData
                @Suppress("UNCHECKED_CAST")
                val result = payload as com.google.android.gms.tasks.TaskCompletionSource<FirebaseAppResult>
                val registry = target as FirebaseAppRegistry
                val authDomain: String?
                val options: FirebaseOptionsBuilder
                try {
                    val apiKey = rawOptions.apiKey
                    // checkNotEmpty throws IllegalArgumentException for a null or empty value;
                    // that lands in the catch below and fails the result with the given message.
                    Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.")
                    val appId = rawOptions.appId
                    Preconditions.checkNotEmpty(appId, "ApplicationId must be set.")
                    options = FirebaseOptionsBuilder(
                        appId, apiKey, rawOptions.databaseUrl,
                        rawOptions.trackingId, rawOptions.messagingSenderId, rawOptions.storageBucket, rawOptions.projectId
                    )
                    // Looper.prepare throws if the current thread already has a looper, so that
                    // failure is swallowed; either way the thread has a looper afterwards.
                    try {
                        Looper.prepare()
                    } catch (ignored: java.lang.Exception) {
                    }
                    authDomain = rawOptions.authDomain
                } catch (e: java.lang.Exception) {
                    // Any validation failure completes the result exceptionally and stops before
                    // the app is registered.
                    result.setException(e)
                    return
                }
                // extra is the app name, used both as the auth-domain key and for initializeApp.
                val appKey = extra as String?
                try {
                    if (authDomain != null) {
                        // A null authDomain leaves any earlier entry for this key in place.
                        FirebaseAppRegistry.customAuthDomain.put(appKey, authDomain)
                    }
                    val appInfo = FirebaseAppInfo.initializeApp(options, registry.context, appKey)
                    val appTask = com.google.android.gms.tasks.TaskCompletionSource<FirebaseAppResult>()
                    // Builds the app result on the shared cached thread pool, then blocks on it
                    // with Tasks.await, which throws if called on the main thread; a failure of
                    // that task or of the await reaches result as an exception.
                    FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(registry, appInfo, appTask, 14))
                    result.setResult(Tasks.await(appTask.task))
                } catch (e: java.lang.Exception) {
                    result.setException(e)
                }
            }

            7 -> {
                // Kinds 7 and 9 send request errors straight over the messenger on a fixed pigeon
                // channel, while 8 and 10 hand HTTP errors to the api object; 7 and 8 take a
                // WebViewClientHolder, and 9 and 10 take a WebViewClientApi.
                val handler = WebCallback(3)
                val client = target as WebViewClientHolder
                val delegate = client.api
                val view = argument as WebView
                val request = extra as WebResourceRequest
                val error = payload as WebErrorHolder
                val codec = delegate.registrar.messengerCodec()
                // The argument list is built from the client, view, request and error holder, and
                // the reply is routed through a ReplyCallback wrapping the handler.
                FlutterApiCaller(
                    delegate.registrar.binaryMessenger as BinaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat",
                    codec,
                    null,
                    15
                ).send(
                    WebViewMessages.errorArgs(client, view, request, error),
                    ReplyCallback(14, handler)
                )
            }

            8 -> {
                val handler = WebCallback(3)
                val client = target as WebViewClientHolder
                // Same HTTP-error path as kind 10, but for the holder variant.
                client.api.onReceivedHttpError(
                    client, argument as WebView, extra as WebResourceRequest,
                    payload as WebResourceResponse, handler
                )
            }

            9 -> {
                val handler = WebCallback(4)
                val client = target as WebViewClientApi
                val delegate = client.api
                val view = argument as WebView
                val request = extra as WebResourceRequest
                // Unlike kind 7, the error here is the platform WebResourceError rather than a
                // WebErrorHolder.
                val error = payload as WebResourceError
                val codec = delegate.registrar.messengerCodec()
                FlutterApiCaller(
                    delegate.registrar.binaryMessenger as BinaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                    codec,
                    null,
                    15
                ).send(
                    WebViewMessages.errorArgs(client, view, request, error),
                    ReplyCallback(16, handler)
                )
            }

            10 -> {
                val handler = WebCallback(4)
                val client = target as WebViewClientApi
                client.api.onReceivedHttpError(
                    client, argument as WebView, extra as WebResourceRequest,
                    payload as WebResourceResponse, handler
                )
            }

            11 -> {
                val event = argument as TransportEvent
                val originalCallback = extra as TaskCompletionCallback
                val eventPayload = payload as EventPayload
                val producer = target as EventDispatcher
                val log = EventDispatcher.logger
                try {
                    // The backend is looked up by the event's backend name; an unregistered name
                    // completes the callback with IllegalArgumentException and schedules nothing.
                    val factory = producer.backends.get(event.backendName)
                    if (factory == null) {
                        val message = "Transport backend '${event.backendName}' is not registered"
                        log.warning(message)
                        originalCallback.complete(IllegalArgumentException(message))
                    } else {
                        val backendPayload = factory.create(eventPayload)
                        // The backend converts the payload before dispatch, so a failure in create
                        // is caught below and nothing is queued.
                        val dispatch = DispatchRunnable(producer, event, backendPayload, 10)
                        (producer.executor as ExecutorService2).execute(dispatch)
                        // Completion is reported as soon as the dispatch is queued, before it
                        // runs, so the callback confirms scheduling and not delivery.
                        originalCallback.complete(null)
                    }
                } catch (e: java.lang.Exception) {
                    // Any exception from lookup, create or execute is logged and passed to the
                    // callback, so the caller is still completed, with the error.
                    log.warning("Error scheduling event " + e.message)
                    originalCallback.complete(e)
                }
            }

            // Kinds 12 and 13 and the default branch forward camera2 capture events unchanged to
            // the wrapped callback, which therefore runs on whatever thread executes this task.
            12 -> {
                (target as CaptureCallbackHolder).callback.onCaptureCompleted(
                    argument as CameraCaptureSession,
                    extra as CaptureRequest,
                    payload as TotalCaptureResult
                )
            }

            13 -> {
                (target as CaptureCallbackHolder).callback.onCaptureProgressed(
                    argument as CameraCaptureSession,
                    extra as CaptureRequest,
                    payload as CaptureResult
                )
            }

            else -> {
                (target as CaptureCallbackHolder).callback.onCaptureFailed(
                    argument as CameraCaptureSession,
                    extra as CaptureRequest,
                    payload as CaptureFailure
                )
            }
        }
    }
}
