/*
 * Each call is answered through one of three methods: a value, error details, or not implemented.
 */
package plugins;

/** The answer to one method call. */
public interface ChannelResult {
    void success(Object result);

    void error(Object details, String code, String message);

    void notImplemented();
}
