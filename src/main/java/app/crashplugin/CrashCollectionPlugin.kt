/*
 * A saved false overrides the app default; with no saved setting, the app's default decides.
 */
package app.crashplugin

import app.appinfo.FirebaseAppInfo

/**
 * collectionEnabled is the setting saved by the app; without one the app's data-collection default
 * applies.
 */
class CrashCollectionPlugin(var collectionEnabled: Boolean?) {
    companion object {
        fun isCollectionEnabled(plugin: CrashCollectionPlugin, app: FirebaseAppInfo) =
            plugin.collectionEnabled ?: (app.isDataCollectionDefaultEnabled() == true)
    }
}
