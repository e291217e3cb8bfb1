// Stand-in for the camerax plugin's observer Flutter API; its calls can't be told from its callers, so it only keeps the messenger.
package io.flutter.plugins.camerax

class z_2(val a: V5.f_2)
