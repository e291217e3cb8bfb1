// Stand-in for the camerax plugin's registered size wrapper.
package io.flutter.plugins.camerax

import android.util.Size

class k0_2(val a: Size)
