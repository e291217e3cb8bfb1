/*
 * Declares the screen-flash callback and a task that holds one.
 */
package app.capture

import app.flash.ScreenFlashUi

fun interface ScreenFlash {
    fun applyScreenFlash(expirationTimeMillis: Long, ui: ScreenFlashUi?)
}

class ScreenFlashTask(val screenFlash: ScreenFlash)
