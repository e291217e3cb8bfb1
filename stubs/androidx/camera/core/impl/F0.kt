// Stands in for obfuscated CameraX core classes (plainest forms): F0 holds surface-update callbacks in
// two collections, R0_2 a timebase, m_2 a callback, n0_2 a LiveData observer, t0_2 an observer whose a()
// gets a value.
package androidx.camera.core.impl

import androidx.lifecycle.Observer

class F0 {
    val b = Callbacks()
    val e = ArrayList<m_2?>()

    class Callbacks {
        val f = ArrayList<m_2?>()
    }
}

class R0_2

interface m_2

fun interface n0_2 : Observer<Any?>

fun interface t0_2 {
    fun a(value: Any?)
}
