// Stand-in for the camerax plugin's observer Flutter API; its calls can't be told from its callers, so it only takes the messenger.
package io.flutter.plugins.camerax

class z_2(a: V5.BinaryMessenger)
