/*
 * Drives TaskRunnable through its cases under Robolectric, where most cases are chosen by an
 * integer id and take up to three untyped arguments. Each test builds a receiver and its arguments
 * and calls run with a case id. It then checks the receiver's exposed state, captured callbacks,
 * or messages sent through a FlutterEngine channel. Most cases finish before run returns because
 * the direct executor runs work inline. The emoji case waits on its own one-thread pool, and the
 * Firebase case runs on a separate thread that is joined before asserting. Tests share no state
 * besides the Robolectric application.
 */
package app.notify

import android.content.*
import android.content.pm.*
import android.database.MatrixCursor
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.media.*
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.support.v4.media.session.a_2
import android.view.*
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.camera.core.impl.*
import androidx.lifecycle.MutableLiveData
import app.audio.*
import app.callbacks.CallbackTask
import app.camera.CameraProviderHandle
import app.camerahost.CameraHostHolder
import app.capture.*
import app.channel.*
import app.crashevents.NonFatalEvent
import app.crashlytics.*
import app.crashplugin.CrashCollectionPlugin
import app.emoji.EmojiCompatTask
import app.encoder.*
import app.encoder.EncoderState.*
import app.executors.SerialExecutor
import app.firebase.*
import app.firebasecore.*
import app.flash.ScreenFlashUi
import app.futures.ChainedFuture
import app.helpers.AppLog
import app.keyboard.KeyPair
import app.messages.PigeonCodec
import app.observers.LiveDataBridge
import app.pigeon.PigeonHost
import app.plugin.*
import app.plugincore.*
import app.recorder.*
import app.reporting.SessionReporter
import app.session.SurfaceCallbackHolder
import app.surface.VideoSurfaceRequest
import app.transition.*
import app.util.KeyResponder
import com.google.android.gms.tasks.*
import com.google.firebase.messaging.FirebaseMessaging
import encoder.EncoderInfo
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.lang.reflect.Proxy
import java.nio.*
import java.util.concurrent.*
import java.util.concurrent.atomic.*
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric set
     * up for the current test.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Runs every submitted task on the calling thread, so executor-based paths complete inside run
     * and the assertions can follow at once.
     */
    private val direct = Executor { it.run() }
    private fun run(r: Any?, e: Any?, p: Any?, id: Int) = TaskRunnable(r, e, p, id).run()
    private fun <T> tcs() = TaskCompletionSource<T>()

    /**
     * Covers five cases: 0 drops the pending future from the task's list, 1 completes its source
     * even when the handler throws, 4 and 6 choose one of two runnables by the host's boolean
     * flag, and 5 stores a map entry's value under a key.
     */
    @Test fun requestIntentHosts() {
        val task = ActionTask().apply { pending.add(ChainedFuture()) }
        run(task, object : RequestListener {}, task.pending[0], 0)
        assertTrue(task.pending.isEmpty())
        val done = tcs<Void>()
        // Case 1 rethrows the handler's IllegalStateException, yet the next line expects the
        // completion source to be successful, so completion happens whether or not handling fails.
        assertThrows(IllegalStateException::class.java) { run(object : IntentHandlerService() { override fun handleIntent(intent: Intent?) = error("") }, null, done, 1) }
        assertTrue(done.task.isSuccessful)
        val ran = ArrayList<Int>()
        // Flag true runs the second argument and flag false runs the third, so the two calls leave
        // ran as [1, 4].
        run(CustomPluginHost({ _, _ -> }, true), Runnable { ran += 1 }, Runnable { ran += 2 }, 4)
        run(PigeonHost({ _, _ -> }, false), Runnable { ran += 3 }, Runnable { ran += 4 }, 6)
        assertEquals(listOf(1, 4), ran)
        val holder = CameraHostHolder(); val key = ResourceKey()
        // Case 5 keeps only the entry's value "v" and files it under the given ResourceKey; the
        // entry's own key 1 is not looked up.
        run(holder, key, mapOf(1 to "v").entries.first(), 5)
        assertEquals("v", holder.entries[key])
    }

    /**
     * Answers every query with one font row whose result code is 0 and opens a 64-byte temporary
     * file for any URI, which is enough for the loading path to finish with a Typeface.
     */
    class FontProvider : ContentProvider() {
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "file_id", "font_ttc_index", "font_weight", "font_italic", "result_code")).apply { addRow(arrayOf(1, 1, 0, 400, 0, 0)) }
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(File.createTempFile("emoji", ".ttf").apply { deleteOnExit(); writeBytes(ByteArray(64)) }, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun onCreate() = true; override fun getType(u: Uri) = null; override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0; override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Loads the emoji font under three device setups and expects a different outcome each time.
     * With no provider resolved it gets an error message, with a resolvable but unregistered
     * provider it gets NameNotFoundException, and with a registered provider it gets a Typeface.
     */
    @Test fun emojiFontLoad() {
        fun load(): Any? {
            // A new single-thread pool for each load. awaitTermination only returns true after
            // shutdown and completion, so the task must shut the pool down itself for the
            // assertion to pass.
            val pool = Executors.newFixedThreadPool(1) as ThreadPoolExecutor; val out = ArrayBlockingQueue<Any>(1)
            // Both the failure override and the result override push into the one-slot queue, so
            // poll returns whichever outcome arrived.
            run(EmojiCompatTask(ctx), object : a_2() { override fun p(t: Throwable) { out.add(t) }; override fun q(result: Any?) { out.add(result) } }, pool, 2)
            assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS))
            return out.poll()
        }
        assertEquals("EmojiCompat font provider not available on this device.", (load() as Throwable).message)
        val app = ApplicationInfo().apply { packageName = "app.fonts"; flags = ApplicationInfo.FLAG_SYSTEM }
        val info = ProviderInfo().apply { authority = "app.fonts"; packageName = "app.fonts"; name = FontProvider::class.java.name; applicationInfo = app }
        // The intent now resolves to the provider, but the package manager does not yet know the
        // provider itself, which leads to NameNotFoundException.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent("androidx.content.action.LOAD_EMOJI_FONT"), ResolveInfo().apply { providerInfo = info })
        assertTrue(load() is PackageManager.NameNotFoundException)
        // Registering the provider lets its authority reach FontProvider, whose row and file
        // produce a Typeface.
        shadowOf(ctx.packageManager).addOrUpdateProvider(info)
        assertTrue(load() is Typeface)
    }

    @Test fun keyUpAndViewTransition() {
        val engine = FlutterEngine(); var sent: ByteBuffer? = null
        engine.setMessageHandler("flutter/keydata") { m, _ -> sent = m as ByteBuffer }
        // The KeyEvent arguments are downTime 1, eventTime 42, action 1 (ACTION_UP), key code 29
        // and repeat 0; the KeyPair supplies 5 and 6.
        run(KeyResponder(engine), KeyPair(5, 6), KeyEvent(1, 42, 1, 29, 0), 3)
        // rewind moves the position back to 0 after the sender advanced it, and little-endian
        // order matches the seven longs read below: 0, the event time 42, 1, the pair's 5 and 6,
        // then 1 and 0.
        val data = sent!!.rewind().order(ByteOrder.LITTLE_ENDIAN) as ByteBuffer
        assertEquals(listOf(0L, 42, 1, 5, 6, 1, 0), List(7) { data.long })
        val box = FrameLayout(ctx); val child = View(ctx); var done = false
        // A child removed between startViewTransition and endViewTransition stays attached as a
        // disappearing view. The runnable has to end that transition for the parent to become null
        // and for the operation callback to set done.
        box.addView(child); box.startViewTransition(child); box.removeView(child)
        TaskRunnable(box, TransitionCleaner(TransitionOperation(child) { done = true })).run()
        assertTrue(child.parent == null && done)
    }

    /**
     * A non-fatal error is recorded only once a session id exists and the handler is not already
     * handling an exception. It then carries the thread name, type "error", the session id and the
     * custom keys.
     */
    @Test fun nonFatal() {
        val ctl = CrashController(SessionReporter()); val core = CrashReportingCore(ctl); val error = Exception()
        // Neither this call, made before any session id is set, nor the next one, made while the
        // handler is busy, produces an event, as the assertion after them shows.
        run(core, error, null, 8)
        ctl.sessionId = "s1"; ctl.handlerState = HandlerState().apply { isHandlingException.set(true) }
        run(core, error, null, 8)
        assertTrue(ctl.reportingCoordinator.events.isEmpty())
        ctl.handlerState = null
        // The third argument supplies the custom keys attached to the single recorded event.
        run(core, error, mapOf("k" to "v"), 8)
        val (t, thread, type, event) = ctl.reportingCoordinator.events.single(); event as NonFatalEvent
        assertEquals(listOf(error, Thread.currentThread().name, "error", "s1", mapOf("k" to "v")), listOf(t, thread, type, event.sessionId, event.keys))
    }

    /**
     * Both executors are inline, so the recorder's configuration runs to completion inside run.
     */
    private fun recorder(factory: EncoderFactory) = VideoRecorder(factory, direct, direct, ObservableState(EncoderSpec()), null)

    /**
     * Case 9 services the previous surface request and adopts the new request and timebase. It
     * also creates an encoder session that is ready and tied to that request. Case 10 with a
     * throwing factory leaves a released session and keeps the thrown error.
     */
    @Test fun surfaceRequestAndEncoderSession() {
        val info = EncoderInfo(); val rec = recorder({ _, _, _ -> info }); val req = VideoSurfaceRequest(); val tb = R0_2()
        val old = VideoSurfaceRequest().also { rec.latestSurfaceRequest = it }
        run(rec, req, tb, 9)
        val s = rec.encoderSession
        assertTrue(old.isServiced() && req === rec.latestSurfaceRequest && tb === rec.sourceTimebase)
        assertEquals(listOf(EncoderSessionState.READY, req, true, info), listOf(s.state, s.surfaceRequest, s.readyFuture!!.isDone, rec.videoEncoder))
        // Configuring again with the same request must keep the existing session, which assertSame
        // checks.
        rec.configure(req, null, false)
        assertSame(s, rec.encoderSession)
        // The factory throws on every call, so setup fails and the session must go to RELEASED
        // with the error stored.
        val boom = IllegalStateException(); val failing = recorder({ _, _, _ -> throw boom })
        run(SurfaceRequestHandler(failing), VideoSurfaceRequest(), null, 10)
        val f = failing.encoderSession
        assertTrue(f.state == EncoderSessionState.RELEASED && f.releasedFuture!!.isDone && failing.setupError === boom)
    }

    @Test fun surfaceUpdateCancel() {
        // Case 11 sets the flag and takes the callback out of both lists it was added to.
        val cb = object : m_2 {}; val f = F0().apply { b.f.add(cb); e.add(cb) }; val flag = AtomicBoolean()
        run(flag, f, cb, 11)
        assertTrue(flag.get() && f.b.f.isEmpty() && f.e.isEmpty())
    }

    @Test fun audioCallbacks() {
        // Case 12 stores the callback and its executor on the input while the input is not
        // started.
        val input = AudioInput(); val cb = CallbackTask(25, null, null, false)
        run(input, direct, cb, 12)
        assertTrue(cb === input.recordingCallback && direct === input.callbackExecutor)
        input.state = AudioInput.State.STARTED
        // Once the input is STARTED, the same case fails with AssertionError.
        assertThrows(AssertionError::class.java) { run(input, direct, null, 12) }
        val owner = AudioSourceOwner(AudioStream()); val audio = object : AudioCallback {}; val serial = SerialExecutor(direct)
        // Case 13 passes the callback and the SerialExecutor through to the owner's stream.
        run(owner, audio, serial, 13)
        assertTrue(audio === owner.stream.callback && serial === owner.stream.executor)
    }

    @Test fun firebaseInitializeResponse() {
        val result = tcs<FirebaseAppResult>()
        // Runs on a separate thread that is joined first, so the task has finished when result is
        // read; Task.getResult throws if the task is still incomplete.
        thread { app.tasks.CallbackTask(FirebaseAppRegistry(ctx), FirebaseOptionsData().apply { apiKey = "k"; appId = "i" }, "app1", result, 6).run() }.join()
        val res = result.task.result as PigeonInitializeResponse
        assertEquals(listOf("app1", "k", true), listOf(res.name, res.options!!.apiKey, res.isAutomaticDataCollectionEnabled))
    }

    /**
     * Builds a real H.264 MediaCodec at 16x16. Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE, and the
     * wrapper starts in the requested state.
     */
    private fun codecEncoder(input: EncoderInput, state: EncoderState): CodecEncoder {
        val format = MediaFormat.createVideoFormat("video/avc", 16, 16)
        return CodecEncoder(MediaCodec.createEncoderByType("video/avc").apply { configure(format, null, null, 1) }, format, input).apply { setState(state) }
    }

    @Test fun encoderErrorAndObservers() {
        val events = ArrayList<Any>(); val cause = Exception()
        val l = object : EncoderCallback { override fun onError(failure: EncoderFailure) { events += failure }; override fun onEncodeStart() { events += "start" } }
        // This constructor reports an EncoderFailure whose message and cause are the string and
        // exception passed in.
        TaskRunnable(l, 1, "bad", cause).run()
        assertTrue((events.removeAt(0) as EncoderFailure).let { it.message == "bad" && it.cause === cause })
        var seen: Any? = null; val obs = ObservableState("s"); val observer = t0_2 { seen = it }
        // Case 17 registers the observer with its executor and delivers the current value "s"
        // right away.
        run(obs, observer, direct, 17)
        assertTrue(seen == "s" && obs.observers[observer] === direct)
        val encoder = codecEncoder(SurfaceInput(), STARTED)
        // While the encoder is STARTED, case 18 signals onEncodeStart. After switching to ERROR
        // the same call adds nothing, so events ends as ["start"].
        run(EncoderStateObserver(encoder), direct, l, 18)
        encoder.setState(ERROR)
        run(EncoderStateObserver(encoder), direct, l, 18)
        assertEquals(listOf("start"), events)
    }

    @Test fun encoderStopCompletion() {
        // Case 16 finishes a pending state: PENDING_START_PAUSED with a surface input flushes,
        // becomes PAUSED and runs the runnable once.
        var ran = 0; val flushed = codecEncoder(SurfaceInput(), PENDING_START_PAUSED)
        run(flushed, listOf<Any>(), Runnable { ran++ }, 16)
        assertEquals(listOf(true, PAUSED, 1), listOf(flushed.flushed, flushed.state, ran))
        // An input that is not a SurfaceInput is not flushed, and PENDING_START simply becomes
        // STARTED.
        val stopped = codecEncoder(object : EncoderInput {}, PENDING_START)
        run(stopped, listOf<Any>(), null, 16)
        assertEquals(listOf(false, STARTED), listOf(stopped.flushed, stopped.state))
        // PENDING_RELEASE ends in RELEASED.
        val released = codecEncoder(SurfaceInput(), PENDING_RELEASE)
        run(released, listOf<Any>(), null, 16)
        assertEquals(RELEASED, released.state)
    }

    @Test fun crashFlagLiveDataAutoInit() {
        // Initializes two apps, the default app (null name) and one named "other", with the same
        // options.
        val apps = listOf(null, "other").map { FirebaseAppInfo.initializeApp(FirebaseOptionsBuilder("i", "k", null, null, null, null, null), ctx, it) }
        // Case 19 reports the collection flag only for the default app; for "other" the answer is
        // an empty map.
        val flags = apps.map { app -> tcs<Any>().also { run(CrashCollectionPlugin(false), it, app, 19) }.task.result }
        assertEquals(listOf(mapOf("isCrashlyticsCollectionEnabled" to false), mapOf<String, Any>()), flags)
        val seen = ArrayList<Any?>(); val old = n0_2 { seen += "old" }; val new = n0_2 { seen += it }
        val live = MutableLiveData<Any?>().apply { observeForever(old) }
        // Case 20 moves the LiveData subscription from the old observer to the new one, so setting
        // 1 reaches only the new observer.
        run(LiveDataBridge(live), old, new, 20)
        live.value = 1
        assertEquals(listOf<Any?>(1), seen)
        val set = tcs<Any?>(); val missing = tcs<Any?>()
        // With a null receiver, case 21 applies the "enabled" value and answers with
        // isAutoInitEnabled. Without that key the source fails with NullPointerException.
        run(null, mapOf("enabled" to false), set, 21)
        run(null, mapOf<String, Any>(), missing, 21)
        assertEquals(mapOf("isAutoInitEnabled" to false), set.task.result)
        assertTrue(missing.task.exception is NullPointerException && !FirebaseMessaging.c().e.k())
        FirebaseMessaging.c().i(true)
    }

    @Test fun urlLoading() {
        val engine = FlutterEngine(); val ir = InstanceRegistry(); val rr = PigeonRegistrar(engine, ir); val got = ArrayList<Any?>()
        // Decodes each requestLoading message with the registrar's codec so the arguments can be
        // compared as objects.
        engine.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading") { m, _ -> got += rr.messengerCodec().decodeMessage(m as ByteBuffer) }
        val view = WebView(ctx); val api = WebViewClientPigeonApi(rr)
        val clients = listOf(WebViewClientCallback(api), CompatWebViewClientCallback(api))
        (clients + view).forEach { ir.addHostCreatedInstance(it) }
        // Only hashCode and identity equals are answered, which lets the proxy serve as a key;
        // every other method returns null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, m, a ->
            when (m.name) { "hashCode" -> 1; "equals" -> p === a[0]; else -> null }
        } as WebResourceRequest
        // Cases 22 and 23 each send their own client, the view and the request on the same
        // channel.
        run(clients[0], view, request, 22); run(clients[1], view, request, 23)
        assertEquals(clients.map { listOf(it, view, request) }, got)
    }

    @Test fun cameraProvider() {
        val engine = FlutterEngine(); val sent = ArrayList<Any?>(); val ids = ArrayList<Any?>()
        engine.setMessageHandler("dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create") { m, r -> sent += PigeonCodec().decodeMessage(m as ByteBuffer); r.reply(null) }
        val bundle = ChannelBundle(engine, "", PigeonCodec(), null, 15).apply { registry = InstanceRegistry() }
        val p = CameraProviderHandle()
        val cb = object : ResultCallback { override fun success(result: Any?) { ids += result }; override fun error(error: Throwable) { ids += error } }
        // The first run gives the provider a new identifier and sends create to Dart once. The
        // second run finds it registered, so sent holds one message while ids receives the same id
        // twice.
        repeat(2) { TaskRunnable(bundle, ChainedFuture().apply { complete(p) }, cb).run() }
        val id = (bundle.registry as InstanceRegistry).getIdentifier(p)
        assertTrue(sent == listOf(listOf(id)) && ids == listOf(id, id))
        // A failed future reaches the callback's error path as an ExecutionException.
        TaskRunnable(bundle, ChainedFuture().apply { completeExceptionally(Exception()) }, cb).run()
        assertTrue(ids[2] is ExecutionException)
    }

    @Test fun screenFlashAndSurfacePrepared() {
        var deadline = 0L; var ui: Any? = null; val flashUi = object : ScreenFlashUi {}; var completer: Any? = null
        // The completer captured here is handed to case 25, which has to complete it for
        // future.isDone to hold.
        val future = AppLog.toFuture { completer = it }; val before = System.currentTimeMillis()
        run(ScreenFlashTask { t, u -> deadline = t; ui = u }, AtomicReference(flashUi), completer, 25)
        // The deadline must fall between 3000 and 3100 ms after before, leaving up to 100 ms for
        // the call itself.
        assertTrue(deadline - before - 3000 in 0..100 && ui === flashUi && future.isDone)
        val prepared = ArrayList<Any>()
        val holder = SurfaceCallbackHolder(object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {}; override fun onConfigureFailed(s: CameraCaptureSession) {}
            override fun onSurfacePrepared(s: CameraCaptureSession, surface: Surface) { prepared.addAll(listOf(s, surface)) }
        })
        // Shadow.newInstanceOf builds the internal session class without calling its constructor.
        val session = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl"); val surface = Surface(SurfaceTexture(0))
        // Case 26 forwards onSurfacePrepared with the session and the surface, in that order.
        run(holder, session, surface, 26)
        assertEquals(listOf(session, surface), prepared)
    }
}
