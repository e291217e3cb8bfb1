package app.capture

import app.flash.ScreenFlashUi

interface ScreenFlash {
    fun applyScreenFlash(expirationTimeMillis: Long, ui: ScreenFlashUi?)
}

class ScreenFlashTask(val screenFlash: ScreenFlash)
