/*
 * Pairs a call handler with a ready flag fixed at construction.
 */
package app.pigeon

import app.plugin.CallHandler

class PigeonHost(val handler: CallHandler, val isReady: Boolean)
