// Stand-in for the camerax plugin's lens-facing enum; its constants are not known, these are plain guesses.
package io.flutter.plugins.camerax

enum class Y_2 { FRONT, BACK, EXTERNAL, UNKNOWN }
