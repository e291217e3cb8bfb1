// Stands in for the FlutterFire plugin registry: the constants of each registered plugin for an app, under its channel name.
package io.flutter.plugins.firebase.core

import app.firebase.FirebaseAppInfo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object FlutterFirebasePluginRegistry {
    private val plugins = HashMap<String, FlutterFirebasePlugin>()

    fun registerPlugin(channelName: String, plugin: FlutterFirebasePlugin) {
        plugins[channelName] = plugin
    }

    fun getPluginConstantsForFirebaseApp(app: FirebaseAppInfo): Task<Map<String, Any?>> = Tasks.call(FlutterFirebasePlugin.cachedThreadPool) {
        plugins.mapValues { Tasks.await(it.value.getPluginConstantsForFirebaseApp(app)) }
    }
}
