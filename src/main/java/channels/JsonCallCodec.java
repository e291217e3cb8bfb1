/*
 * A codec that writes messages as UTF-8 JSON text. encodeMessage and decodeMessage convert between
 * objects and JSON values. The call methods wrap these in a method/args object instead of the base
 * class's list.
 */
package channels;

import app.messenger.Codec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Messages as JSON text; a method call is {"method": name, "args": arguments}. */
public final class JsonCallCodec extends Codec {
    public static final JsonCallCodec INSTANCE = new JsonCallCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        // wrap turns collections, maps and arrays into JSON containers; a bare string stays a
        // string and is then quoted so the text is valid JSON, so hi becomes "hi", quotes
        // included.
        Object json = JSONObject.wrap(message);
        String text = json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        // Reading through a duplicate leaves the caller's buffer position untouched.
        message.duplicate().get(bytes);
        try {
            Object value = new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
            // JSON null comes back as Java null rather than JSONObject.NULL.
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeMethodCall(ChannelCall call) {
        try {
            return encodeMessage(new JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ChannelCall decodeMethodCall(ByteBuffer message) {
        // A message that is not a JSON object fails this cast; opt and optString do not throw when
        // a key is missing.
        JSONObject call = (JSONObject) decodeMessage(message);
        Object args = call.opt("args");
        return new ChannelCall(call.optString("method"), args == JSONObject.NULL ? null : args);
    }
}
