/*
 * Logs info and debug messages under the InAppMessaging tag.
 */
package logging

import android.util.Log

object CampaignLog {
    private const val TAG = "InAppMessaging"

    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    fun debug(msg: String) {
        Log.d(TAG, msg)
    }
}
