/*
 * Converts the Firebase options builder into pigeon options data. It also declares the initialize
 * response, which carries those options together with the app's name, its data-collection flag and
 * the plugin constants.
 */
package app.plugincore

import app.firebase.FirebaseOptionsBuilder
import app.firebasecore.FirebaseAppResult
import app.firebasecore.FirebaseOptionsData

object CorePluginHost {
    /**
     * Builds a new FirebaseOptionsData on every call and copies seven fields one to one, null
     * values included.
     */
    fun toPigeonOptions(options: FirebaseOptionsBuilder) = FirebaseOptionsData().apply {
        apiKey = options.apiKey
        appId = options.appId
        databaseUrl = options.databaseUrl
        trackingId = options.trackingId
        messagingSenderId = options.messagingSenderId
        storageBucket = options.storageBucket
        projectId = options.projectId
    }
}

class PigeonInitializeResponse : FirebaseAppResult() {
    var name: String? = null
    var options: FirebaseOptionsData? = null
    var isAutomaticDataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any?>? = null
}
