/*
 * Keeps the test-device and fresh-install flags from SharedPreferences, which default to false and
 * true when nothing is stored.
 */
package campaign

import android.content.SharedPreferences

/** Test-device and fresh-install state, read from and stored in the settings. */
class TestDeviceHolder(val settings: CampaignSettings) {
    /**
     * Read once at construction, so a later setFlag does not update these vars.
     */
    var isTestDevice = settings.getFlag("test_device", false)
    var isFreshInstall = settings.getFlag("fresh_install", true)
    var fetchCount = 0
}

class CampaignSettings(private val prefs: SharedPreferences) {
    fun getFlag(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun setFlag(key: String, value: Boolean) {
        // apply writes in the background and reports no failure.
        prefs.edit().putBoolean(key, value).apply()
    }
}
