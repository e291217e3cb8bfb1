// Stand-in for the camerax plugin's observer host API: its instance manager (a) and messenger (b).
package io.flutter.plugins.camerax

import app.channel.InstanceRegistry

class e0_2(val a: InstanceRegistry, val b: V5.BinaryMessenger)
