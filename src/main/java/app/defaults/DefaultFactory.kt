/*
 * Used as a send listener, it accepts any reply, null included, and does nothing with it.
 */
package app.defaults

import V5.MessageChannelListener

/** Reply of the create message: nothing to do. */
class DefaultFactory : MessageChannelListener {
    override fun onResult(result: Any?) {}
}
