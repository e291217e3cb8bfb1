/*
 * send and setMessageHandler mirror each other. send encodes the outgoing value and decodes the
 * reply for the listener, while the handler path decodes the incoming value and encodes whatever
 * the handler replies. Both throw NullPointerException when messenger is null; taskQueue and kind
 * are not kept.
 */
package app.bridge

import V5.MessageChannelListener
import V5.MessageHandler
import app.messenger.Codec
import replies.LifecycleOwnerHolder
import java.nio.ByteBuffer

/** A message channel: values cross the messenger encoded by the codec, in both directions. */
open class FlutterApiCaller(val messenger: V5.BinaryMessenger?, val name: String, val codec: Codec, taskQueue: Any?, kind: Int) {
    fun send(message: Any?, reply: MessageChannelListener?) {
        // A null listener sends with no reply callback; the raw reply is cast to ByteBuffer, and
        // with PigeonCodec a null reply decodes to null.
        messenger!!.send(name, codec.encodeMessage(message), reply?.let { MessageChannelListener { r -> it.onResult(codec.decodeMessage(r as ByteBuffer?)) } })
    }

    fun setMessageHandler(handler: MessageHandler?) {
        // A null handler is passed on as null rather than wrapped.
        messenger!!.setMessageHandler(name, handler?.let {
            MessageHandler { message, reply ->
                it.handleMessage(codec.decodeMessage(message as ByteBuffer?), LifecycleOwnerHolder { r -> reply.reply(codec.encodeMessage(r)) })
            }
        })
    }
}
