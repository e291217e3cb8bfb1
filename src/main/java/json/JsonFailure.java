/*
 * An unchecked exception that carries a numeric code alongside its message.
 */
package json;

public class JsonFailure extends RuntimeException {
    public final int code;

    public JsonFailure(String message, int code) {
        super(message);
        this.code = code;
    }
}
