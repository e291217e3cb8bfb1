/*
 * Replies success(null) to every call without reading the call or the kind, so each caller gets an
 * empty success.
 */
package navigation;

import channels.ChannelCall;
import channels.HttpAuthApi;
import channels.ReplyResult;

/** flutter/navigation: the host has nothing to do for these calls and acknowledges each one. */
public class NavigationHandler implements HttpAuthApi {
    public NavigationHandler(int kind) {
    }

    @Override
    public void onMethodCall(ChannelCall call, ReplyResult result) {
        result.success(null);
    }
}
