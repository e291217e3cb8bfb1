/*
 * Persists per-session metadata as JSON text files. SessionDirectory maps a session id and a file
 * name to a path and creates the session's folder first. The store writes the user data and key
 * maps there in UTF-8, replacing any earlier content. The companion holds the charset, the
 * rollouts encoder and the logging delete helpers.
 */
package app.rollouts

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.nio.charset.Charset

/** One folder per session under root. */
class SessionDirectory(private val root: File) {
    /**
     * mkdirs runs on every call and has no effect once the folder exists; a null sessionId makes
     * the File constructor throw.
     */
    fun fileFor(sessionId: String?, name: String): File = File(File(root, sessionId).apply { mkdirs() }, name)
}

/**
 * Crashlytics session metadata (user id, custom keys, rollouts) as JSON files, one folder per session
 * under the app's files dir.
 */
class RolloutsFileStore(context: Context) {
    val directory = SessionDirectory(context.filesDir)

    fun saveId(sessionId: String?, userId: String?) =
        directory.fileFor(sessionId, "user-data").writeText(JSONObject().put("userId", userId).toString(), CHARSET)

    fun saveRollouts(sessionId: String?, keys: Map<String?, Any?>, internal: Boolean) =
        directory.fileFor(sessionId, if (internal) "internal-keys" else "keys").writeText(JSONObject(keys).toString(), CHARSET)

    companion object {
        val CHARSET: Charset = Charsets.UTF_8

        fun encode(rollouts: List<Any?>): String = JSONObject().put("rollouts", JSONArray(rollouts)).toString()

        fun log(file: File, message: String) {
            Log.d("FirebaseCrashlytics", "$message File: $file")
        }

        fun delete(file: File) {
            // Logs only when the file existed and the delete succeeded; a missing file or a failed
            // delete is silent.
            if (file.exists() && file.delete()) log(file, "Deleted file.")
        }
    }
}
