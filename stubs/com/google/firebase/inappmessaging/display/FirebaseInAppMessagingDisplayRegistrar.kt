// Stand-in for Firebase In-App Messaging Display's component registrar; the component it builds is a plain holder of its container.
package com.google.firebase.inappmessaging.display

import w.q0_2

class FirebaseInAppMessagingDisplayRegistrar {
    companion object {
        fun a(registrar: FirebaseInAppMessagingDisplayRegistrar, container: q0_2): Any = FirebaseInAppMessagingDisplay(container)
    }
}

class FirebaseInAppMessagingDisplay(val container: q0_2)
