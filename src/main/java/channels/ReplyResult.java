/*
 * Narrows ChannelResult to the reply type that channel handlers receive, adding no methods.
 */
package channels;

import plugins.ChannelResult;

public interface ReplyResult extends ChannelResult {
}
