/*
 * Robolectric tests that encode messages, send them through a started MainActivity's engine, and
 * check the replies and the side effects. They cover the localization, processtext, navigation,
 * scribe and system channels. They also cover the Pigeon channels for HTTP auth, JavaScript
 * channels, camera objects, flags, observers and the instance registry. Objects that cross as
 * arguments are resolved through the registry that the codec is built with.
 */
package app

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.util.Size
import android.webkit.HttpAuthHandler
import app.channel.NamedChannel
import app.channel.PigeonRegistrar
import app.messenger.Codec
import bridges.CameraSelection
import bridges.PreviewOrientation
import bridges.TargetResolution
import bridges.UseCaseGroup
import channels.ChannelCall
import channels.DefaultCodec
import channels.JsonCallCodec
import flags.FlagState
import geometry.Dimensions
import io.flutter.plugins.camerax.V_2
import io.flutter.plugins.camerax.Y_2
import io.flutter.plugins.camerax.a_2
import io.flutter.plugins.camerax.c0_2
import io.flutter.plugins.camerax.k0_2
import observers.ObserverRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

/** Plays the Dart side: each message goes through the engine stand-in of a started MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val registry = activity.registry
    private val pigeonCodec = PigeonRegistrar(activity.engine, registry).messengerCodec()
    /**
     * Added as a host-created instance so that Pigeon calls can pass it as an argument; the clear
     * test later expects its identifier to be gone.
     */
    private val auth = AuthHandler().also { registry.addHostCreatedInstance(it) }

    private class AuthHandler : HttpAuthHandler() {
        val calls = ArrayList<String>()
        var fail = false
        override fun useHttpAuthUsernamePassword() = if (fail) throw IllegalStateException("broken") else true
        override fun cancel() { calls += "cancel" }
        override fun proceed(username: String, password: String) { calls += "$username:$password" }
    }

    /**
     * Returns the decoded reply, or "no reply" if the handler never answered; because the reply is
     * read right after send, only handlers that answer synchronously are seen.
     */
    private fun send(channel: String, message: ByteBuffer?, codec: Codec): Any? {
        var reply: Any? = "no reply"
        activity.engine.send(channel, message) { reply = codec.decodeMessage(it as ByteBuffer?) }
        return reply
    }

    /**
     * Arguments go as one encoded list, and replies decode to a list: [value] on success, or the
     * error items.
     */
    private fun pigeon(name: String, vararg args: Any?) =
        send("dev.flutter.pigeon.$name", pigeonCodec.encodeMessage(args.toList()), pigeonCodec) as List<*>

    private fun camerax(name: String, vararg args: Any?) = pigeon("camera_android_camerax.$name", *args)

    private fun localize(method: String, args: JSONObject) =
        send("flutter/localization", JsonCallCodec.INSTANCE.encodeMethodCall(ChannelCall(method, args)), JsonCallCodec.INSTANCE) as JSONArray?

    @Test
    fun startAnswersTheDartSide() {
        assertEquals("Main", localize("Localization.getStringResource", JSONObject().put("key", "app_name"))!!.get(0))
        // The handler is passed by reference and answers true because fail is still false.
        assertEquals(listOf(true), pigeon("webview_flutter_android.HttpAuthHandler.useHttpAuthUsernamePassword", auth))
    }

    @Test
    fun localizationReadsTheAppStrings() {
        val get = "Localization.getStringResource"
        // A locale argument does not change the app_name result.
        assertEquals("Main", localize(get, JSONObject().put("key", "app_name").put("locale", "fr-FR"))!!.get(0))
        // A missing key is a success carrying JSON null, not an error.
        assertEquals(JSONObject.NULL, localize(get, JSONObject().put("key", "missing"))!!.get(0))
        // Without a key the reply is an error whose first item is "error".
        assertEquals("error", localize(get, JSONObject().put("locale", "fr"))!!.get(0))
        assertNull(localize("Localization.other", JSONObject()))
    }

    @Test
    fun processTextListsAndRunsTextActivities() {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "app.fix"; name = "app.fix.Upper"; nonLocalizedLabel = "Upper" }
        }
        // The registered intent must match TextProcessor's query exactly, both action and
        // text/plain type, or no activity is found.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), info)
        val codec = DefaultCodec.INSTANCE
        fun process(method: String, args: Any?, onReply: (Any?) -> Unit) =
            activity.engine.send("flutter/processtext", codec.encodeMethodCall(ChannelCall(method, args))) { onReply(codec.decodeMessage(it as ByteBuffer?)) }
        process("ProcessText.queryTextActions", null) { assertEquals(listOf(mapOf("app.fix.Upper" to "Upper")), it) }
        var processed: Any? = "no reply"
        // The arguments are id, text and the read-only flag; no reply comes until the started
        // activity returns.
        process("ProcessText.processTextAction", listOf("app.fix.Upper", "abc", false)) { processed = it }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("abc", started.intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intent.EXTRA_PROCESS_TEXT, "ABC"))
        assertEquals(listOf("ABC"), processed)
        // An unlisted class name makes processTextAction throw, and the caller gets an error
        // reply.
        process("ProcessText.processTextAction", listOf("app.fix.Lower", "abc", false)) { assertEquals("error", (it as List<*>)[0]) }
    }

    @Test
    fun engineChannelsAreSetUp() {
        fun call(channel: String) = send(channel, DefaultCodec.INSTANCE.encodeMethodCall(ChannelCall("pushRoute", "/")), DefaultCodec.INSTANCE)
        assertEquals(listOf(null), call("flutter/navigation"))
        // The scribe handler takes a call without answering.
        assertEquals("no reply", call("flutter/scribe"))
        var event: Any? = null
        // Replacing the system channel's handler lets the test capture what the activity sends
        // there.
        activity.engine.setMessageHandler("flutter/system") { message, _ -> event = JsonCallCodec.INSTANCE.decodeMessage(message as ByteBuffer?) }
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertEquals("memoryPressure", (event as JSONObject).getString("type"))
    }

    @Test
    fun httpAuthAnswers() {
        val auth = "webview_flutter_android.HttpAuthHandler."
        assertEquals(listOf(null), pigeon(auth + "cancel", this.auth))
        assertEquals(listOf(null), pigeon(auth + "proceed", this.auth, "user", "secret"))
        assertEquals(listOf("cancel", "user:secret"), this.auth.calls)
        this.auth.fail = true
        // With fail set, the host method throws and the reply is the wrapped error; only the first
        // two items are compared because the third holds a stack trace.
        val error = pigeon(auth + "useHttpAuthUsernamePassword", this.auth)
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: broken"), error.take(2))
    }

    @Test
    fun javaScriptChannelIsRegisteredUnderItsId() {
        assertEquals(listOf(null), pigeon("webview_flutter_android.JavaScriptChannel.pigeon_defaultConstructor", 7, "bridge"))
        // The id was sent as an Int and is read back from the registry as 7L.
        assertEquals("bridge", (registry.getInstance(7L) as NamedChannel).name)
    }

    @Test
    fun cameraObjectsAreCreatedById() {
        // Each create stores a new host object in the registry under the id given as the first
        // argument.
        camerax("CameraHostApi.create", 1L)
        assertTrue((registry.getInstance(1L) as a_2).b is bridges.HostApiBridge)
        camerax("DimensionsHostApi.create", 2L, 640L, 480L)
        assertEquals(480, (registry.getInstance(2L) as Dimensions).height)
        camerax("CaptureRequestOptionsHostApi.create", 3L, mapOf("zoom" to 2.0))
        assertEquals(mapOf("zoom" to 2.0), (registry.getInstance(3L) as bridges.CaptureOptions).options)
        camerax("CameraSelectorHostApi.create", 4L, 1, null)
        assertEquals(Y_2.values()[1], (registry.getInstance(4L) as CameraSelection).lensFacing)
        camerax("UseCaseGroupHostApi.create", 5L, listOf(2L), true)
        // The group holds the very Dimensions instance stored under 2, not a copy.
        assertSame(registry.getInstance(2L), (registry.getInstance(5L) as UseCaseGroup).useCases!![0])
        camerax("ResolutionInfoHostApi.create", 6L, V_2(320, 240))
        assertEquals(Size(320, 240), (registry.getInstance(6L) as k0_2).a)
        assertEquals(240L, (pigeonCodec.decodeMessage(ByteBuffer.wrap(byteArrayOf(-127) + pigeonCodec.encodeMessage(listOf(320, 240))!!.array())) as V_2).b)
        camerax("PreviewHostApi.create", 7L, 2L, 90L, 0L)
        assertSame(registry.getInstance(2L), (registry.getInstance(7L) as PreviewOrientation).preview)
        assertEquals(listOf(null), camerax("ResolutionSelectorHostApi.create", 8L, V_2(1, 2), 90L))
        assertEquals(Size(1, 2), (registry.getInstance(8L) as TargetResolution).resolution)
        // A null id, or a null required argument, comes back as a NullPointerException error reply
        // instead of a crash.
        assertEquals("NullPointerException", camerax("DimensionsHostApi.create", null, 1L, 1L)[0])
        assertEquals("NullPointerException", camerax("ResolutionInfoHostApi.create", 9L, null)[0])
        // The failed calls leave earlier instances in place; the selector created with a null last
        // argument has no lens direction.
        assertEquals(null, (registry.getInstance(4L) as CameraSelection).lensDirection)
    }

    @Test
    fun flagIsReadById() {
        registry.addInstance(FlagState(true), 9L)
        assertEquals(listOf(true), camerax("FlagHostApi.isEnabled", 9L))
        // An id with no stored instance fails with NullPointerException.
        assertEquals("NullPointerException", camerax("FlagHostApi.isEnabled", 99L)[0])
    }

    @Test
    fun instancesAreReleasedAndCleared() {
        registry.addInstance(FlagState(false), 3L)
        // remove drops the id from the retained set; clear then empties the registry, host-created
        // instances such as auth included.
        assertEquals(listOf(null), camerax("InstanceManagerHostApi.remove", 3L))
        assertTrue(3L !in registry.retainedInstances)
        assertEquals(listOf(null), camerax("InstanceManagerHostApi.clear"))
        assertNull(registry.getInstance(3L))
        assertNull(registry.getIdentifier(auth))
    }

    @Test
    fun observersAreCreatedAndInitialized() {
        camerax("ObserverHostApi.create", 10L)
        assertEquals(activity.engine, (registry.getInstance(10L) as ObserverRequest).hostApi!!.messenger)
        val reply = camerax("ObserverHostApi.initialize", 11L)
        // initialize replies with the registered observer itself, the same object now stored under
        // 11.
        assertSame(registry.getInstance(11L), reply[0])
    }
}
