package video;

import app.crashlytics.TaggedHandler;
import channels.ChannelCall;
import channels.HttpAuthApi;
import channels.ReplyResult;

/** Hands each call to its TaggedHandler. */
public class SurfaceHandle implements HttpAuthApi {
    private final TaggedHandler handler;

    public SurfaceHandle(TaggedHandler handler, int kind) {
        this.handler = handler;
    }

    @Override
    public void onMethodCall(ChannelCall call, ReplyResult result) {
        handler.onMethodCall(call, result);
    }
}
