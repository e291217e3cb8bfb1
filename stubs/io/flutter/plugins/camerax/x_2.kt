// Stand-in for the camerax plugin's error data: code (a) and description (b).
package io.flutter.plugins.camerax

class x_2 {
    var a: String? = null
    var b: String? = null
}
