/*
 * Declares the call-dispatch interface and pairs a handler with an active flag fixed at
 * construction.
 */
package app.plugin

import app.tasks.MethodCallPayload

fun interface CallHandler {
    fun dispatch(call: MethodCallPayload, arguments: Map<String?, Any>?)
}

class CustomPluginHost(val handler: CallHandler, val isActive: Boolean)
