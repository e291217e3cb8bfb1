package app.observers

import androidx.lifecycle.B_2

class LiveDataBridge(val liveData: B_2)
