// Stands in for Firebase Messaging: c() = getInstance, i() = setAutoInitEnabled, e.k() = the auto-init flag.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val e = AutoInit()

    fun i(enabled: Boolean) {
        e.enabled = enabled
    }

    class AutoInit {
        /**
         * Kept only in memory and starting true, while Firebase Messaging persists the setting and
         * takes its default from the manifest.
         */
        var enabled = true

        fun k() = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun c() = instance
    }
}
