/*
 * Maps each key that is currently down from its physical to its logical key, and sends every
 * synthesized press or release to the framework as a fixed 56-byte record.
 */
package app.util

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Tracks pressed keys and sends each synthesized key event to the framework on flutter/keydata. */
class KeyResponder(private val messenger: V5.BinaryMessenger) {
    val pressingRecords = HashMap<Long, Long>()

    fun synthesizeEvent(isDown: Boolean, physicalKey: Long, logicalKey: Long, timestamp: Long) {
        // A down for a key that is already pressed replaces its logical key; an up for a key not
        // in the map changes nothing.
        if (isDown) pressingRecords[physicalKey] = logicalKey else pressingRecords.remove(physicalKey)
        // Character size, timestamp, type (0 down, 1 up), physical, logical, synthesized, device type.
        val data = ByteBuffer.allocateDirect(56).order(ByteOrder.LITTLE_ENDIAN)
        // For example, releasing physical key 5 with logical key 9 at timestamp 100 writes 0, 100,
        // 1, 5, 9, 1, 0.
        longArrayOf(0, timestamp, if (isDown) 0 else 1, physicalKey, logicalKey, 1, 0).forEach { data.putLong(it) }
        messenger.send("flutter/keydata", data)
    }
}
