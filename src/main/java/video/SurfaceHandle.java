/*
 * For each call it builds a new TaggedHandler from the stored handler's delegate and this kind,
 * and lets that new handler answer. The stored handler itself never receives the call.
 */
package video;

import app.crashlytics.TaggedHandler;
import channels.ChannelCall;
import channels.HttpAuthApi;
import channels.ReplyResult;

/** Routes each call of the channel to the role of its kind, over the channel owner's delegate. */
public class SurfaceHandle implements HttpAuthApi {
    private final TaggedHandler handler;
    private final int kind;

    public SurfaceHandle(TaggedHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(ChannelCall call, ReplyResult result) {
        new TaggedHandler(handler.delegate, kind).onMethodCall(call, result);
    }
}
