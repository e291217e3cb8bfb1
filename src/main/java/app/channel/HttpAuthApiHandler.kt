/*
 * Routes channel messages for HTTP authentication requests to an Android HttpAuthHandler, with
 * kind choosing the operation: 0 asks whether stored credentials may be used, 1 cancels the
 * request, and any other value proceeds with a username and password. Each branch takes the
 * handler from the first list element and replies with a one-element list holding the result, or
 * with ErrorWrapper's wrapped error if the handler call throws.
 */
package app.channel

import android.webkit.HttpAuthHandler
import errors.ErrorWrapper
import replies.LifecycleOwnerHolder

class HttpAuthApiHandler(
    val api: HttpAuthApi,
    val kind: Int
) : V5.MessageHandler {
    override fun handleMessage(message: Any?, reply: LifecycleOwnerHolder) {
        when (kind) {
            0 -> {
                // The casts sit outside the try, so a malformed message throws here instead of
                // producing an error reply.
                val args = message as List<Any?>
                val handlerArg = args[0] as HttpAuthHandler

                val wrapped: List<Any?> = try {
                    listOf(handlerArg.useHttpAuthUsernamePassword())
                } catch (error: Throwable) {
                    ErrorWrapper.wrap(error)
                }
                reply.reply(wrapped)
            }
            1 -> {
                val args = message as List<Any?>
                val handlerArg = args[0] as HttpAuthHandler

                val wrapped: List<Any?> = try {
                    handlerArg.cancel()
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrap(error)
                }
                reply.reply(wrapped)
            }
            else -> {
                val args = message as List<Any?>
                val handlerArg = args[0] as HttpAuthHandler
                val usernameArg = args[1] as String
                val passwordArg = args[2] as String

                val wrapped: List<Any?> = try {
                    handlerArg.proceed(usernameArg, passwordArg)
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrap(error)
                }
                reply.reply(wrapped)
            }
        }
    }
}
