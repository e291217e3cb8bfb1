package app.fonts

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.provider.FontRequest
import android.provider.FontsContract
import android.support.v4.media.session.a_2
import java.util.concurrent.ThreadPoolExecutor

/** Fetches the font of the request from its provider, on the executor set under lock. */
class FontLoader(private val context: Context, private val request: FontRequest) {
    val lock = Any()
    var executor: ThreadPoolExecutor? = null

    fun load(callback: FontLoadCallback) {
        synchronized(lock) { executor!! }.execute {
            FontsContract.requestFonts(context, request, Handler(Looper.getMainLooper()), null, callback)
        }
    }
}

/** Hands the loaded font, or the failure, to the callback, then shuts the executor down. */
class FontLoadCallback(private val callback: a_2?, private val executor: ThreadPoolExecutor) : FontsContract.FontRequestCallback() {
    override fun onTypefaceRetrieved(typeface: Typeface) {
        callback!!.q(typeface)
        executor.shutdown()
    }

    override fun onTypefaceRequestFailed(reason: Int) {
        callback!!.p(RuntimeException("Font request failed: $reason"))
        executor.shutdown()
    }
}
