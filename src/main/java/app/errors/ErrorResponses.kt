/*
 * isMainThread reports whether the calling thread is the main looper's thread.
 */
package app.errors

import android.os.Looper

object ErrorResponses {
    fun isMainThread() = Looper.getMainLooper().isCurrentThread
}
