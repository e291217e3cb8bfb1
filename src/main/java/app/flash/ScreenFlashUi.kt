/*
 * An empty interface that ScreenFlash implementations receive, possibly as null.
 */
package app.flash

interface ScreenFlashUi
