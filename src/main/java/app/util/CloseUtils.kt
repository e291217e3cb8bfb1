/*
 * Closes a Closeable quietly. A null argument does nothing, and an IOException from close is
 * logged under FirebaseCrashlytics rather than thrown, while other exceptions still propagate.
 */
package app.util

import android.util.Log
import java.io.Closeable
import java.io.IOException

open class CloseUtils {
    companion object {
        @JvmStatic
        fun close(closeable: Closeable?, message: String) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                Log.e("FirebaseCrashlytics", message, e)
            }
        }
    }
}
