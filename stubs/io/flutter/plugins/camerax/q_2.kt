// Stands in for an obfuscated camerax reply wrapper: hands the reply to the listener it wraps (plainest form).
package io.flutter.plugins.camerax

import V5.MessageChannelListener

class q_2(a: Int, private val b: MessageChannelListener) : MessageChannelListener {
    override fun onResult(result: Any?) = b.onResult(result)
}
