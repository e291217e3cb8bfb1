/*
 * customAuthDomain lives in the companion, so every registry instance shares one plain HashMap,
 * where a null app name is a valid key. FirebaseOptionsData holds each of Dart's option fields as
 * a nullable string.
 */
package app.firebasecore

import android.content.Context

/** The Firebase core plugin: the app's context, and the custom auth domain of each app by name. */
class FirebaseAppRegistry(val context: Context) {
    companion object {
        val customAuthDomain = HashMap<String?, String>()
    }
}

/** Firebase options as Dart sends them. */
class FirebaseOptionsData {
    var apiKey: String? = null
    var appId: String? = null
    var databaseUrl: String? = null
    var trackingId: String? = null
    var messagingSenderId: String? = null
    var storageBucket: String? = null
    var projectId: String? = null
    var authDomain: String? = null
}

open class FirebaseAppResult
