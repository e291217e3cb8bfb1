/*
 * Thin wrappers over android.util.Log at debug, warn and error levels; the three-argument warn is
 * @JvmStatic, so Java calls it as LogUtil.warn.
 */
package app.logging

import android.util.Log

open class LogUtil {
    companion object {
        fun debug(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        fun warn(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        @JvmStatic
        fun warn(tag: String, msg: String, t: Throwable?) {
            Log.w(tag, msg, t)
        }

        fun error(tag: String, msg: String, t: Throwable?) {
            Log.e(tag, msg, t)
        }
    }
}
