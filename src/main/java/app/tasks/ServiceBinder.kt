/*
 * Declares a connect callback that takes a request, an executor and a registry, plus an empty
 * payload class.
 */
package app.tasks

import app.notify.ServiceRequest
import app.registry.ApiRegistry
import java.util.concurrent.ExecutorService

fun interface ServiceBinder {
    fun connect(request: ServiceRequest, executor: ExecutorService, registry: ApiRegistry)
}

class MethodCallPayload
