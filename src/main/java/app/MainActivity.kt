/*
 * On creation the activity builds the engine, puts TaggedHandler-wrapped handlers for localization
 * and text processing on method channels, and registers each pigeon host API under its
 * dev.flutter.pigeon channel name through one local helper. All pigeon channels share the
 * registrar's codec, so registered objects cross as ids from the one InstanceRegistry. The
 * FlutterApiCaller kept as system later carries memory-pressure messages. Activity results go to
 * the same TextProcessor that the processtext handler holds.
 */
package app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.bridge.FlutterApiCaller
import app.channel.ChannelHostApi
import app.channel.HttpAuthApi
import app.channel.HttpAuthApiHandler
import app.channel.InstanceRegistry
import app.channel.PigeonDispatcher
import app.channel.PigeonRegistrar
import app.crashlytics.TaggedHandler
import bridge.LocalizationBridge
import bridges.HostApiBridge
import camera.CameraHost
import camerahost.CameraHostHolder
import channels.CallChannel
import channels.DefaultCodec
import channels.JsonCallCodec
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.camerax.c_2
import io.flutter.plugins.camerax.e0_2
import io.flutter.plugins.camerax.f0_2
import io.flutter.plugins.camerax.z_2
import localization.LocaleResources
import observerapi.ObserverApi
import plugins.LifecycleOwnerHolder
import processtext.TextProcessor

/** Starts the engine stand-in and registers every channel handler of the app on its messenger. */
class MainActivity : Activity() {
    /**
     * Assigned first in onCreate; every channel below sends through it.
     */
    lateinit var engine: FlutterEngine
    /**
     * One registry for all pigeon channels, so an id Dart holds resolves to the same object on
     * every channel.
     */
    val registry = InstanceRegistry()
    private lateinit var textProcessor: TextProcessor
    /**
     * Read by onTrimMemory; since it is lateinit, reading it before onCreate assigns it throws.
     */
    private lateinit var system: FlutterApiCaller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before anything else, because every handler below is bound to it.
        engine = FlutterEngine()
        TaggedHandler(engine, 9).delegate = CameraHost()
        // The cast throws ClassCastException if that delegate is not a FlutterApiCaller.
        system = TaggedHandler(engine, 10).delegate as FlutterApiCaller
        TaggedHandler(engine, 18)
        val localization = LocalizationBridge()
        localization.provider = TaggedHandler(LocaleResources(this), 0)
        // Localization uses the JSON call codec, while processtext below uses the default codec.
        CallChannel(engine, "flutter/localization", JsonCallCodec.INSTANCE, null).setHandler(TaggedHandler(localization, 6))
        textProcessor = TextProcessor(this)
        // This handler gets the same TextProcessor that onActivityResult feeds, so results of
        // activities it starts come back to it.
        val processText = LifecycleOwnerHolder()
        processText.processor = textProcessor
        CallChannel(engine, "flutter/processtext", DefaultCodec.INSTANCE, null).setHandler(TaggedHandler(processText, 7))

        val registrar = PigeonRegistrar(engine, registry)
        // Every pigeon channel gets the registrar's codec and the dev.flutter.pigeon prefix, so
        // "cancel" below becomes
        // dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.cancel.
        fun register(name: String, handler: V5.MessageHandler) =
            FlutterApiCaller(engine, "dev.flutter.pigeon.$name", registrar.messengerCodec(), null, 15).setMessageHandler(handler)
        // The list index becomes the handler kind: useHttpAuthUsernamePassword is 0, cancel 1,
        // proceed 2, each with its own HttpAuthApi.
        listOf("useHttpAuthUsernamePassword", "cancel", "proceed").forEachIndexed { kind, method ->
            register("webview_flutter_android.HttpAuthHandler.$method", HttpAuthApiHandler(HttpAuthApi(), kind))
        }
        register("webview_flutter_android.JavaScriptChannel.pigeon_defaultConstructor", PigeonDispatcher(ChannelHostApi(registrar), 0))
        val camerax = "camera_android_camerax."
        register(camerax + "CameraHostApi.create", PigeonDispatcher(CameraHostHolder(registry, engine), 5))
        // Each key is both the HostApiBridge kind and the dispatcher kind; for example 12 routes
        // FlagHostApi.isEnabled to HostApiBridge(engine, registry, 12).
        mapOf(
            6 to "DimensionsHostApi.create", 9 to "CaptureRequestOptionsHostApi.create", 10 to "CameraSelectorHostApi.create",
            11 to "UseCaseGroupHostApi.create", 12 to "FlagHostApi.isEnabled", 18 to "ResolutionInfoHostApi.create",
            19 to "PreviewHostApi.create", 20 to "ResolutionSelectorHostApi.create"
        ).forEach { (kind, name) -> register(camerax + name, PigeonDispatcher(HostApiBridge(engine, registry, kind), kind)) }
        register(camerax + "InstanceManagerHostApi.clear", PigeonDispatcher(PigeonDispatcher(c_2(registry), 13), 13))
        register(camerax + "InstanceManagerHostApi.remove", PigeonDispatcher(f0_2(registry), 14))
        register(camerax + "ObserverHostApi.create", PigeonDispatcher(e0_2(registry, engine), 16))
        // Messenger, registry and callback API are all set before the initialize channel is
        // registered below, so no message can reach the observer API before then.
        val observers = ObserverApi().apply {
            messenger = engine
            instanceManager = registry
            callbackApi = z_2(engine)
        }
        register(camerax + "ObserverHostApi.initialize", PigeonDispatcher(observers, 17))
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Every trim-memory callback, whatever its level, sends the same memoryPressure map with
        // no reply listener.
        system.send(mapOf("type" to "memoryPressure"), null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is passed on, whatever its request code.
        textProcessor.onActivityResult(requestCode, resultCode, data)
    }
}
