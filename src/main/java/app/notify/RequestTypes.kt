/*
 * Request-side types: a task's list of in-flight futures, a listener marker, an abstract intent
 * handler, and a FlutterApiCaller subclass that also carries an instance registry.
 */
package app.notify

import android.content.Intent
import app.concurrent.PendingFuture
import app.messages.PigeonMessenger
import app.messenger.Codec

/** A request with the futures still in flight for it. */
class ActionTask {
    /**
     * Starts empty, and each task owns its own list.
     */
    val pending: MutableList<PendingFuture<*>> = ArrayList()
}

interface RequestListener

abstract class IntentHandlerService {
    abstract fun handleIntent(intent: Intent?)
}

/** The camera host API (instance registry and messenger) and a message channel to Dart. */
class ChannelBundle(messenger: PigeonMessenger?, name: String, codec: Codec, taskQueue: Any?, kind: Int) :
    app.bridge.FlutterApiCaller(messenger, name, codec, taskQueue, kind) {
    /**
     * Null until assigned after construction; the constructor passes every argument straight to
     * FlutterApiCaller.
     */
    var registry: Any? = null
}
