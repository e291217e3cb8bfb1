// Stands in for obfuscated LiveData (B_2) and MutableLiveData (D_2): j removes an observer, f adds one.
package androidx.lifecycle

import androidx.camera.core.impl.n0_2

open class B_2 {
    val observers = ArrayList<n0_2?>()

    fun j(observer: n0_2) {
        observers.remove(observer)
    }

    fun f(observer: n0_2?) {
        observers.add(observer)
    }
}

open class D_2 : B_2()
