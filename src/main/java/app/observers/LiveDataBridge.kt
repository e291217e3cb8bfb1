/*
 * Holds one LiveData of untyped values, fixed at construction.
 */
package app.observers

import androidx.lifecycle.LiveData

class LiveDataBridge(val liveData: LiveData<Any?>)
