/*
 * Receives each decoded call together with the result object that answers it.
 */
package channels;

/** Handles the method calls of one method channel. */
public interface HttpAuthApi {
    void onMethodCall(ChannelCall call, ReplyResult result);
}
