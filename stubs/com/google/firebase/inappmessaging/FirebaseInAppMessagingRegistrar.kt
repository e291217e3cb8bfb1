// Stand-in for Firebase In-App Messaging's component registrar; the component it builds is a plain holder of its container.
package com.google.firebase.inappmessaging

import com.google.firebase.components.ComponentContainer

class FirebaseInAppMessagingRegistrar {
    companion object {
        /**
         * Only wraps the container, while Firebase's own registrar reads the app and its other
         * dependencies from it.
         */
        fun a(registrar: FirebaseInAppMessagingRegistrar, container: ComponentContainer): Any = FirebaseInAppMessaging(container)
    }
}

class FirebaseInAppMessaging(val container: ComponentContainer)
