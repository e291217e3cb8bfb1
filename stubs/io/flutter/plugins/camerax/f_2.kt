// Stand-in for the camerax plugin's permission/error result callback.
package io.flutter.plugins.camerax

fun interface f_2 {
    fun b(errorCode: String?, errorDescription: String?)
}
