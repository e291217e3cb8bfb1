/*
 * encodeMessage writes a value as a type byte followed by its payload, recursing into list
 * elements and into map keys and values; decodeMessage reads the same layout back. Subclasses add
 * types by overriding writeValue and readValueOfType, and nested values go through readValue so
 * those types also decode inside lists and maps. Ints, lengths and counts are four-byte
 * big-endian, as DataOutputStream writes them.
 */
package app.messages

import app.messenger.Codec
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Names the messenger type within this package.
 */
typealias PigeonMessenger = V5.BinaryMessenger

/**
 * The standard codec: null, Boolean, Int, Long, Double, String, ByteArray, List and Map, each behind a
 * type byte.
 */
open class PigeonCodec : Codec() {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        // A null message becomes a null buffer, not a buffer holding type byte 0.
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        writeValue(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val bytes = ByteArray(message.remaining())
        // Reading from a duplicate leaves the caller's buffer position unchanged.
        message.duplicate().get(bytes)
        return readValue(DataInputStream(bytes.inputStream()))
    }

    protected open fun writeValue(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            // true and false match only Booleans; other values fall through to the type checks.
            true -> out.write(1)
            false -> out.write(2)
            is Int -> {
                out.write(3)
                out.writeInt(value)
            }
            is Long -> {
                out.write(4)
                out.writeLong(value)
            }
            is Double -> {
                out.write(6)
                out.writeDouble(value)
            }
            is String -> {
                out.write(7)
                // Strings are written as their UTF-8 bytes after a byte count; for example,
                // listOf(1, "a") encodes as 12 and count 2, then 3 and the int 1, then 7, length 1
                // and one byte, 16 bytes in all.
                writeBytes(out, value.toByteArray())
            }
            is ByteArray -> {
                out.write(8)
                writeBytes(out, value)
            }
            is List<*> -> {
                out.write(12)
                out.writeInt(value.size)
                // Elements are written through the overridable writeValue, so subclass types can
                // nest inside lists.
                value.forEach { writeValue(out, it) }
            }
            is Map<*, *> -> {
                out.write(13)
                out.writeInt(value.size)
                value.forEach { (k, v) ->
                    writeValue(out, k)
                    writeValue(out, v)
                }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value of ${value.javaClass}")
        }
    }

    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) {
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    /**
     * read returns -1 at end of stream, which reaches the else branch as a corrupted message.
     */
    protected fun readValue(input: DataInputStream): Any? = readValueOfType(input.read(), input)

    protected open fun readValueOfType(type: Int, input: DataInputStream): Any? = when (type) {
        0 -> null
        1 -> true
        2 -> false
        3 -> input.readInt()
        4 -> input.readLong()
        6 -> input.readDouble()
        // Decoded with the default UTF-8 charset, matching toByteArray on the write side.
        7 -> String(ByteArray(input.readInt()).also { input.readFully(it) })
        8 -> ByteArray(input.readInt()).also { input.readFully(it) }
        12 -> ArrayList<Any?>().apply { repeat(input.readInt()) { add(readValue(input)) } }
        // The key is read before its value, matching the write order; for a duplicate key, the
        // last value wins.
        13 -> HashMap<Any?, Any?>().apply { repeat(input.readInt()) { put(readValue(input), readValue(input)) } }
        else -> throw IllegalArgumentException("Message corrupted: type $type")
    }
}
