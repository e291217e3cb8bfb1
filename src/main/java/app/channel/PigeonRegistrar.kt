/*
 * Extends the standard codec with two type bytes: 128 for an object known by id in the shared
 * registry, and 129 for V_2. Every channel built with messengerCodec uses this one codec object.
 * Ids written here therefore resolve through the same InstanceRegistry when Dart sends them back.
 */
package app.channel

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.messages.PigeonCodec
import app.webkit.WebErrorHolder
import io.flutter.plugins.camerax.V_2
import java.io.DataInputStream
import java.io.DataOutputStream

/** The messenger and instance manager that the host APIs share, with their codec. */
class PigeonRegistrar(val binaryMessenger: V5.BinaryMessenger, val instanceManager: InstanceRegistry) {
    private val codec = object : PigeonCodec() {
        // A registered object crosses as its id, and a WebView request, error or response is registered
        // as it first crosses; a V_2 size crosses as [width, height].
        override fun writeValue(out: DataOutputStream, value: Any?) {
            when {
                // V_2 is checked first, so it is written as its a and b values even if it is also
                // registered.
                value is V_2 -> {
                    out.write(129)
                    writeValue(out, listOf(value.a, value.b))
                }
                // A registered object goes as its existing id, so a request crossing a second time
                // keeps the id it got the first time.
                value != null && instanceManager.containsInstance(value) -> {
                    out.write(128)
                    out.writeLong(instanceManager.getIdentifier(value)!!)
                }
                value is WebResourceRequest || value is WebResourceError || value is WebErrorHolder || value is WebResourceResponse -> {
                    out.write(128)
                    // Registering here also retains the object in the registry, under a fresh host
                    // id.
                    out.writeLong(instanceManager.addHostCreatedInstance(value))
                }
                else -> super.writeValue(out, value)
            }
        }

        override fun readValueOfType(type: Int, input: DataInputStream): Any? = when (type) {
            // An unknown or collected id reads back as null.
            128 -> instanceManager.getInstance(input.readLong())
            // Each element may decode as Int or Long, so both go through Number.toLong; for
            // example, [640, 480] read as Ints becomes V_2(640L, 480L).
            129 -> (readValue(input) as List<*>).let { V_2((it[0] as Number).toLong(), (it[1] as Number).toLong()) }
            else -> super.readValueOfType(type, input)
        }
    }

    /**
     * Returns the same codec instance on every call.
     */
    fun messengerCodec(): PigeonCodec = codec
}
