/*
 * Runs CallbackTask through its cases under Robolectric; each case is chosen by the receiver type
 * and, for most, an integer id. Every test gathers its effects in seen, either directly through
 * rec or from FlutterEngine channel messages decoded with the matching codec. It then compares
 * seen with an expected list. Work that is posted or spawned is drained first, by idling the main
 * looper or joining the worker thread.
 */
package app.tasks

import android.hardware.camera2.*
import android.os.*
import android.webkit.*
import app.backend.*
import app.callback.*
import app.channel.*
import app.concurrent.*
import app.engine.*
import app.event.*
import app.executor.*
import app.firebasecore.*
import app.holder.*
import app.loader.*
import app.messages.*
import app.messenger.*
import app.notify.*
import app.pigeon.*
import app.plugin.*
import app.plugincore.*
import app.registry.*
import app.rollouts.*
import app.scheduler.*
import app.state.*
import app.webkit.*
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicMarkableReference

@RunWith(RobolectricTestRunner::class)
class CallbackTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test starts with an empty list, because JUnit creates a new test class instance for
     * every test method.
     */
    private val seen = mutableListOf<Any?>()
    /**
     * Stores all the arguments of one call as a single list entry.
     */
    private fun rec(vararg v: Any?) = seen.add(v.toList())

    @Test fun c1ServiceConnect() {
        val a = listOf(ServiceRequest(), Executors.newSingleThreadExecutor(), ApiRegistry())
        // Case 0 passes the request, the executor and the registry to the binder in that order.
        CallbackTask(ServiceBinder { r, e, g -> rec(r, e, g) }, a[0], a[1], a[2], 0).run()
        assertEquals(listOf(a), seen)
    }

    @Test fun c2BarcodeError() {
        val codec = PigeonCodec()
        val e = FlutterEngine().apply { setMessageHandler("ev") { m, _ -> seen.add(codec.decodeMessage(m as ByteBuffer)) } }
        val store = SessionStore(CameraHostHolder(e, codec, "ev"))
        val s = SessionRef(store).also { store.ref.set(it) }
        // Only this first call sends anything, because s is the current session and still open. It
        // sends the error "gone" with null details on channel "ev".
        CallbackTask(ChannelHolder(s), "gone").run()
        // Once another ref is current, s is no longer current and its error is dropped.
        store.ref.set(SessionRef(store))
        CallbackTask(ChannelHolder(s), "x").run()
        // s is current again but closed, so this error is dropped as well.
        store.ref.set(s.apply { closed.set(true) })
        CallbackTask(ChannelHolder(s), "x").run()
        assertEquals(listOf(listOf("MOBILE_SCANNER_BARCODE_ERROR", "gone", null)), seen)
    }

    @Test fun c3Dispatch() {
        val done = object : CompleterHolder {
            override fun success(result: Any?) { rec(result) }
            override fun error(error: Throwable) { seen.add(error) }
        }
        val call = MethodCallPayload()
        val boom = IllegalStateException()
        // On success, the completer is called with null after the handler runs, not with the
        // handler's return value.
        CallbackTask(CustomPluginHost({ c, a -> rec(c, a) }, true), call, mapOf("a" to 1), done, 2).run()
        // An exception from the handler goes to error unchanged, which is why boom is the last
        // entry.
        CallbackTask(PigeonHost({ _, _ -> throw boom }, true), call, null, done, 3).run()
        assertEquals(listOf(listOf(call, mapOf("a" to 1)), listOf(null), boom), seen)
    }

    @Test fun c4EngineStart() {
        val done = CompletableFuture.completedFuture<FlutterSettings?>(FlutterSettings())
        CallbackTask(FlutterLoaderState(done), app, Handler(Looper.getMainLooper()), InitCallback { rec(1) }, 4).run()
        // The init callback is posted to the main looper, so idling runs it before the assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(1)), seen)
    }

    @Test fun c5Rollouts() {
        fun run(user: String?, session: String, rollouts: List<Any?>, keys: Map<String?, Any?> = emptyMap()) =
            CallbackTask(RolloutsHolder(AtomicMarkableReference(user, false), RolloutsFileStore(app)), session, keys, rollouts, 5).run()
        fun file(path: String) = File(app.filesDir, path)
        // Writes three JSON files under the session directory: the user id, the custom keys and
        // the rollouts state.
        run("u1", "s1", listOf(mapOf("id" to "r1")), mapOf("k" to "v"))
        assertEquals(listOf("""{"userId":"u1"}""", """{"k":"v"}""", """{"rollouts":[{"id":"r1"}]}"""),
            listOf("user-data", "keys", "rollouts-state").map { file("s1/$it").readText() })
        // With no user, no keys and no rollouts, nothing is written and an "empty" message is
        // logged for s2.
        run(null, "s2", emptyList())
        assertTrue(file("s2").list()!!.isEmpty() && ShadowLog.getLogs().any { it.msg.startsWith("Rollout state is empty for session: s2") })
    }

    @Test fun c6FirebaseInit() {
        fun init(key: String) = TaskCompletionSource<FirebaseAppResult>().also {
            val o = FirebaseOptionsData().apply { apiKey = key; appId = "1:2:android:3"; projectId = "p"; authDomain = "p.web.app" }
            // The worker thread is joined, so the completion source is settled when .task is read.
            Thread { CallbackTask(FirebaseAppRegistry(app), o, "second", it, 6).run() }.apply { start(); join() }
        }.task
        val r = init("key").result as PigeonInitializeResponse
        // The custom auth domain is recorded under the app name "second".
        assertEquals(listOf("second", "p", "p.web.app"), listOf(r.name, r.options!!.projectId, FirebaseAppRegistry.customAuthDomain["second"]))
        // An empty API key fails the source with IllegalArgumentException.
        assertEquals("ApiKey must be set.", (init("").exception as IllegalArgumentException).message)
    }

    @Test fun c7WebErrors() {
        val registrar = PigeonRegistrar(FlutterEngine(), InstanceRegistry())
        // Each handler puts its channel number in front of the decoded arguments, so every entry
        // shows which reply channel was used.
        for (m in listOf(14, 15, 16)) registrar.binaryMessenger.setMessageHandler(ReplyCallback.channel(m)) { msg, _ ->
            seen.add(listOf(m) + registrar.messengerCodec().decodeMessage(msg as ByteBuffer) as List<*>)
        }
        val compat = WebViewClientHolder(WebViewClientPigeonApi(registrar))
        val platform = WebViewClientApi(compat.api)
        val view = WebView(app)
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, m, a ->
            when (m.name) { "hashCode" -> 1; "equals" -> p === a[0]; else -> null }
        } as WebResourceRequest
        val error = object : WebResourceError() { override fun getErrorCode() = -2; override fun getDescription() = "" }
        val response = WebResourceResponse("text/html", "utf-8", null)
        // Each case lists the expected channel, the receiver and the third argument. They run with
        // ids 7 to 10 in order.
        val cases = listOf(listOf(14, compat, WebErrorHolder()), listOf(15, compat, response), listOf(16, platform, error), listOf(15, platform, response))
        listOf(compat, platform, view).forEach { registrar.instanceManager.addHostCreatedInstance(it) }
        cases.forEachIndexed { i, c -> CallbackTask(c[1], view, request, c[2], 7 + i).run() }
        assertEquals(cases.map { listOf(it[0], it[1], view, request, it[2]) }, seen)
    }

    @Test fun dartRepliesDecoded() {
        val cb = object : WebCallback(4) {
            // A failure is flattened to its code, message and details; a success records null.
            override fun invoke(result: Result<Unit>) { seen.add(result.exceptionOrNull()?.let { (it as FlutterError).code + " " + it.message + it.details }) }
        }
        // A three-element reply becomes a FlutterError. [null] is a success, and a null reply is
        // reported as a channel-error for channel 14.
        for (reply in listOf(listOf("bad-url", "rejected", "!"), listOf(null), null)) ReplyCallback(14, cb).onResult(reply)
        assertEquals(listOf("bad-url rejected!", null, "channel-error Unable to establish connection on channel: '${ReplyCallback.channel(14)}'."), seen)
    }

    @Test fun c8Transport() {
        val event = EventPayload()
        val cct = TransportEvent("cct")
        // Only "cct" has a backend, and its factory returns its input unchanged.
        val d = EventDispatcher(mapOf("cct" to TransportFactory { it }), ExecutorService2 { it.run() })
        // For "cct" the event is recorded and the callback gets null. For "fcm" the callback gets
        // an IllegalArgumentException naming the missing backend.
        for (ctx in listOf(cct, TransportEvent("fcm"))) CallbackTask(d, ctx, TaskCompletionCallback { seen.add(it?.toString()) }, event, 11).run()
        assertEquals(listOf(cct to event), d.events.toList())
        assertEquals(listOf(null, "java.lang.IllegalArgumentException: Transport backend 'fcm' is not registered"), seen)
    }

    @Test fun c9Capture() {
        // Unsafe.allocateInstance creates the camera2 objects without running any constructor.
        val u = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val (s, r, t, p, f) = listOf("impl.CameraCaptureSessionImpl", "CaptureRequest", "TotalCaptureResult", "CaptureResult", "CaptureFailure")
            .map { u.allocateInstance(Class.forName("android.hardware.camera2.$it")) }
        val holder = CaptureCallbackHolder(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(a: CameraCaptureSession, b: CaptureRequest, x: TotalCaptureResult) { rec(a, b, x) }
            override fun onCaptureProgressed(a: CameraCaptureSession, b: CaptureRequest, x: CaptureResult) { rec(a, b, x) }
            override fun onCaptureFailed(a: CameraCaptureSession, b: CaptureRequest, x: CaptureFailure) { rec(a, b, x) }
        })
        // Ids 12 and 13 reach onCaptureCompleted and onCaptureProgressed, and id 99 ends in
        // onCaptureFailed. The zip below checks this order.
        for ((k, x) in listOf(12 to t, 13 to p, 99 to f)) CallbackTask(holder, s, r, x, k).run()
        assertTrue(seen.size == 3 && listOf(t, p, f).zip(seen).all { (x, c) -> (c as List<*>).let { it[0] === s && it[1] === r && it[2] === x } })
    }
}
