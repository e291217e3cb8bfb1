/*
 * Base codec for channel messages. Subclasses supply only encodeMessage and decodeMessage. The
 * call and envelope methods here build plain lists and pass them through those two, and a subclass
 * may override the call methods to use its own layout.
 */
package app.messenger

import channels.ChannelCall
import java.nio.ByteBuffer

typealias BinaryMessenger = V5.BinaryMessenger

/**
 * Encodes channel messages. A method call is [method, arguments], a success envelope [result] and
 * an error envelope [code, message, details], each written as a message.
 */
abstract class Codec {
    abstract fun encodeMessage(message: Any?): ByteBuffer?
    abstract fun decodeMessage(message: ByteBuffer?): Any?

    open fun encodeMethodCall(call: ChannelCall): ByteBuffer? = encodeMessage(listOf(call.method, call.arguments))

    /**
     * Expects the decoded message to be a list whose first element is a String and whose second is
     * the arguments; any other shape fails the cast or the index.
     */
    open fun decodeMethodCall(message: ByteBuffer?): ChannelCall =
        (decodeMessage(message) as List<*>).let { ChannelCall(it[0] as String, it[1]) }

    fun encodeSuccess(result: Any?): ByteBuffer? = encodeMessage(listOf(result))

    /**
     * The arguments arrive as details, code, message but are written as [code, message, details].
     */
    fun encode(details: Any?, code: String?, message: String?): ByteBuffer? = encodeMessage(listOf(code, message, details))
}
