// Stand-in for the camerax plugin's resolution message: a width and a height.
package io.flutter.plugins.camerax

class V_2(var a: Long, var b: Long)
