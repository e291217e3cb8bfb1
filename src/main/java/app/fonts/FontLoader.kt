/*
 * load reads the executor under lock and runs the fetch on it. A successful fetch and build goes
 * to FontLoadCallback.onTypefaceRetrieved, and any failure goes to onTypefaceRequestFailed. Either
 * path shuts down the executor that the callback holds. executor must be set before load;
 * otherwise load throws NullPointerException on the caller's thread.
 */
package app.fonts

import android.content.Context
import android.graphics.Typeface
import android.provider.FontRequest
import android.provider.FontsContract
import android.support.v4.media.session.a_2
import java.util.concurrent.ThreadPoolExecutor

/** Fetches the font of the request from its provider, on the executor set under lock. */
class FontLoader(private val context: Context, private val request: FontRequest) {
    /**
     * Guards the read of executor in load.
     */
    val lock = Any()
    var executor: ThreadPoolExecutor? = null

    // fetchFonts and buildTypeface need no Looper on the executor's thread, unlike requestFonts.
    fun load(callback: FontLoadCallback) {
        // Only the read is locked; the fetch itself runs outside the lock.
        synchronized(lock) { executor!! }.execute {
            val typeface = try {
                val result = FontsContract.fetchFonts(context, null, request)
                // A non-OK status throws IllegalStateException, which the catch turns into a
                // failure callback.
                check(result.statusCode == FontsContract.FontFamilyResult.STATUS_OK) { "Font request failed: ${result.statusCode}" }
                // A null typeface is a failure too.
                FontsContract.buildTypeface(context, null, result.fonts) ?: error("Font load failed")
            } catch (t: Throwable) {
                // Returning from the lambda keeps the success callback from running after a
                // failure.
                return@execute callback.onTypefaceRequestFailed(t)
            }
            callback.onTypefaceRetrieved(typeface)
        }
    }
}

/** Hands the loaded font, or the failure, to the callback, then shuts the executor down. */
class FontLoadCallback(private val callback: a_2?, private val executor: ThreadPoolExecutor) {
    fun onTypefaceRetrieved(typeface: Typeface) {
        // callback must be non-null; the executor is shut down only after the callback returns.
        callback!!.q(typeface)
        executor.shutdown()
    }

    fun onTypefaceRequestFailed(failure: Throwable) {
        callback!!.p(failure)
        executor.shutdown()
    }
}
