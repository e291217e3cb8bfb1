/*
 * complete runs the stored Runnable every time it is called, and the cleaner only holds an
 * operation that may be null.
 */
package app.transition

import android.view.View

class TransitionOperation(val view: View?, private val onComplete: Runnable) {
    fun complete() = onComplete.run()
}

class TransitionCleaner(val operation: TransitionOperation?)
