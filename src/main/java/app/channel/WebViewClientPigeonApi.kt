/*
 * WebViewClientPigeonApi packs a client callback's arguments into a list and sends it on that
 * method's channel, using a fresh FlutterApiCaller with the registrar's codec. The client, view,
 * request and response therefore cross as registry ids. ReplyCallback turns Dart's reply into a
 * Result and hands it to the WebCallback.
 */
package app.channel

import V5.MessageChannelListener
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.bridge.FlutterApiCaller

/** An error Dart answered with, or "channel-error" when nothing answered. */
class FlutterError(val code: String?, override val message: String?, val details: Any?) : Throwable()

/**
 * Gets the outcome of a WebViewClient call to Dart: kind 3 from the compat client, 4 from the platform
 * one. Neither acts on it.
 */
open class WebCallback(kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}

/**
 * Decodes Dart's reply on the WebViewClient channel that its kind stands for, and hands the outcome to
 * callback.
 */
class ReplyCallback(val kind: Int, val callback: WebCallback) : MessageChannelListener {
    override fun onResult(result: Any?) = callback(
        when {
            // A null or non-list reply fails with channel-error naming this kind's channel; kind
            // 15, for example, names ...WebViewClient.onReceivedHttpError.
            result !is List<*> -> Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '${channel(kind)}'.", ""))
            // A list of two or more elements is read as code, message and details, and code and
            // message must be strings or null.
            result.size > 1 -> Result.failure(FlutterError(result[0] as String?, result[1] as String?, result[2]))
            else -> Result.success(Unit)
        }
    )

    companion object {
        private val methods = mapOf(14 to "onReceivedRequestErrorCompat", 15 to "onReceivedHttpError", 16 to "onReceivedRequestError", 17 to "requestLoading")

        fun channel(kind: Int) = "dev.flutter.pigeon.webview_flutter_android.WebViewClient." + methods[kind]
    }
}

/** The Dart side of both WebView clients. */
class WebViewClientPigeonApi(val registrar: PigeonRegistrar) {
    /**
     * Kind 15; the request and response are registered in the registry as they are encoded, unless
     * already known.
     */
    fun onReceivedHttpError(client: Any, view: WebView, request: WebResourceRequest, response: WebResourceResponse, callback: WebCallback) =
        send(15, listOf(client, view, request, response), callback)

    /**
     * view and request may be null; null crosses as type byte 0.
     */
    fun requestLoading(client: Any, view: WebView?, request: WebResourceRequest?, callback: WebCallback) =
        send(17, listOf(client, view, request), callback)

    /**
     * Nothing is cached: each call builds its channel wrapper anew from the registrar.
     */
    private fun send(kind: Int, args: List<Any?>, callback: WebCallback) =
        FlutterApiCaller(registrar.binaryMessenger, ReplyCallback.channel(kind), registrar.messengerCodec(), null, 15)
            .send(args, ReplyCallback(kind, callback))
}

/** The compat WebView client: its request errors come as WebErrorHolder. */
class WebViewClientHolder(val api: WebViewClientPigeonApi) : WebViewClient()

/**
 * A WebViewClient holding the pigeon API, with no overrides.
 */
class WebViewClientApi(val api: WebViewClientPigeonApi) : WebViewClient()
