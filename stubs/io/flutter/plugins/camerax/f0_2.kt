// Stand-in for the camerax plugin's instance-manager host API: the manager it releases ids from.
package io.flutter.plugins.camerax

import app.channel.InstanceRegistry

class f0_2(val a: InstanceRegistry)
