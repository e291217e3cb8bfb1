// Stand-in for the Flutter engine: only its binary messenger. A message sent on a channel goes to the handler registered there, and its reply comes back; with no handler the reply is null.
package io.flutter.embedding.engine

import V5.MessageChannelListener
import V5.MessageHandler
import messaging.Messenger
import replies.LifecycleOwnerHolder
import java.nio.ByteBuffer

class FlutterEngine : Messenger {
    private val handlers = HashMap<String?, MessageHandler>()

    override fun setMessageHandler(channel: String?, handler: MessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Loops the message back to a handler set on this same engine, while Flutter's messenger sends
     * it on to Dart.
     */
    override fun send(channel: String?, message: ByteBuffer?, callback: MessageChannelListener?) {
        val handler = handlers[channel] ?: return run { callback?.onResult(null) }
        handler.handleMessage(message, LifecycleOwnerHolder { callback?.onResult(it) })
    }
}
