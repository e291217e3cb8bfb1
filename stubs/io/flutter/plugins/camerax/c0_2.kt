// Stand-in for the camerax plugin's camera-selector lens-direction enum; its constants are plain guesses.
package io.flutter.plugins.camerax

enum class c0_2 { FRONT, BACK, EXTERNAL }
