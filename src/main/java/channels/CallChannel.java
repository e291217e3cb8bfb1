/*
 * Binds a method-call handler to a named messenger channel. The codec decodes each incoming
 * message into a ChannelCall. The handler answers through a ReplyResult that encodes a success, an
 * error envelope, or a null reply for not implemented.
 */
package channels;

import app.messenger.Codec;
import java.nio.ByteBuffer;
import V5.BinaryMessenger;

/**
 * A method channel. Each incoming call is decoded by the codec and handed to the handler, whose
 * success or error is encoded back; not implemented answers null.
 */
public final class CallChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final Codec codec;

    public CallChannel(BinaryMessenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setHandler(HttpAuthApi handler) {
        // Passing null clears the handler for this channel name.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMethodCall(codec.decodeMethodCall((ByteBuffer) message), new ReplyResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccess(result));
                    }

                    @Override
                    public void error(Object details, String code, String errorMessage) {
                        // The arguments are passed on in the codec's order, details first.
                        reply.reply(codec.encode(details, code, errorMessage));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                }));
    }
}
