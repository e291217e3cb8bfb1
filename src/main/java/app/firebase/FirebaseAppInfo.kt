/*
 * initializeApp builds an app on the application context and stores it under its name in a
 * process-wide map. getDefault reads that map back and throws when no default app exists.
 * ensureActive checks by identity that an instance is still the one stored.
 * isDataCollectionDefaultEnabled reads the manifest meta-data on every call.
 */
package app.firebase

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.ConcurrentHashMap

/**
 * A plain holder of the options; none of them is checked or required here.
 */
class FirebaseOptionsBuilder(
    val appId: String?, val apiKey: String?, val databaseUrl: String?, val trackingId: String?,
    val messagingSenderId: String?, val storageBucket: String?, val projectId: String?
)

/** A named Firebase app. The latest app initialized under a name is the one kept. */
class FirebaseAppInfo private constructor(val name: String, val options: FirebaseOptionsBuilder, private val context: Context) {
    // An app replaced under its name counts as deleted.
    fun ensureActive() = check(apps[name] === this) { "FirebaseApp $name was deleted" }

    // The manifest's firebase_data_collection_default_enabled; on when unset.
    fun isDataCollectionDefaultEnabled(): Boolean? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            ?.takeIf { it.containsKey(COLLECTION_KEY) }?.getBoolean(COLLECTION_KEY) ?: true

    companion object {
        private const val DEFAULT = "[DEFAULT]"
        private const val COLLECTION_KEY = "firebase_data_collection_default_enabled"
        /**
         * A ConcurrentHashMap, so apps can be registered and read from several threads; keys are
         * app names.
         */
        private val apps = ConcurrentHashMap<String, FirebaseAppInfo>()

        /**
         * Stores applicationContext rather than the context passed in, so an Activity passed here
         * is not kept by the app.
         */
        fun initializeApp(options: FirebaseOptionsBuilder, context: Context, name: String?): FirebaseAppInfo =
            FirebaseAppInfo(name ?: DEFAULT, options, context.applicationContext).also { apps[it.name] = it }

        /**
         * An app initialized with a null name is found here, and so is one named "[DEFAULT]"
         * explicitly, since both use the same key.
         */
        fun getDefault(): FirebaseAppInfo = apps[DEFAULT] ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
