// Stand-in for the camerax plugin's holder of two host-API bridges (plain data holder).
package io.flutter.plugins.camerax

class a_2 {
    var a: Any? = null
    var b: Any? = null
}
