/*
 * A session that can be aborted, for example when encoder setup fails.
 */
package video;

public interface VideoEncoderSession {
    void abort();
}
