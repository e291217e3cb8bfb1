// Stand-in for Firebase In-App Messaging Display's component registrar; the component it builds is a plain holder of its container.
package com.google.firebase.inappmessaging.display

import com.google.firebase.components.ComponentContainer

class FirebaseInAppMessagingDisplayRegistrar {
    companion object {
        /**
         * Only wraps the container, while Firebase's own registrar reads the app and its other
         * dependencies from it.
         */
        fun a(registrar: FirebaseInAppMessagingDisplayRegistrar, container: ComponentContainer): Any = FirebaseInAppMessagingDisplay(container)
    }
}

class FirebaseInAppMessagingDisplay(val container: ComponentContainer)
