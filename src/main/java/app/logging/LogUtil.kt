package app.logging

import android.util.Log

open class LogUtil {
    companion object {
        @JvmStatic
        fun debug(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        @JvmStatic
        fun warn(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        @JvmStatic
        fun warn(tag: String, msg: String, t: Throwable?) {
            Log.w(tag, msg, t)
        }

        @JvmStatic
        fun error(tag: String, msg: String, t: Throwable?) {
            Log.e(tag, msg, t)
        }
    }
}
