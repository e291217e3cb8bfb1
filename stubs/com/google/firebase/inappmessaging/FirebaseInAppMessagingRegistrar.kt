// Stand-in for Firebase In-App Messaging's component registrar; the component it builds is a plain holder of its container.
package com.google.firebase.inappmessaging

import w.q0_2

class FirebaseInAppMessagingRegistrar {
    companion object {
        fun a(registrar: FirebaseInAppMessagingRegistrar, container: q0_2): Any = FirebaseInAppMessaging(container)
    }
}

class FirebaseInAppMessaging(val container: q0_2)
