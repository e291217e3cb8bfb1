/*
 * Callers send an encoded message on a channel with an optional reply listener; incoming messages
 * on a channel reach the handler set for it, which answers through its reply object.
 */
package V5

import replies.LifecycleOwnerHolder
import java.nio.ByteBuffer

/** The binary messenger: carries encoded messages between the engine and the app, one handler per channel. */
interface BinaryMessenger {
    fun send(channel: String?, message: ByteBuffer?, callback: MessageChannelListener?)
    /**
     * Sends with no reply listener, so any reply is dropped.
     */
    fun send(channel: String?, message: ByteBuffer?) = send(channel, message, null)
    fun setMessageHandler(channel: String?, handler: MessageHandler?)
}

fun interface MessageHandler {
    fun handleMessage(message: Any?, reply: LifecycleOwnerHolder)
}

fun interface MessageChannelListener {
    fun onResult(result: Any?)
}
