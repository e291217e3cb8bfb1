// Stand-in for the camerax plugin's owner of the shared instance manager.
package io.flutter.plugins.camerax

import app.channel.InstanceRegistry

class c_2(val a: InstanceRegistry)
