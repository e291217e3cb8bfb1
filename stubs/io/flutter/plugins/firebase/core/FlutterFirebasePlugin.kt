// Stands in for FlutterFire's FlutterFirebasePlugin: the shared thread pool and a plugin's constants for an app.
package io.flutter.plugins.firebase.core

import app.firebase.FirebaseAppInfo
import com.google.android.gms.tasks.Task
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface FlutterFirebasePlugin {
    fun getPluginConstantsForFirebaseApp(app: FirebaseAppInfo): Task<Map<String, Any?>>

    companion object {
        val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
    }
}
