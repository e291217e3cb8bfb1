/*
 * Records the errors reported to an encoder.
 */
package encoder;

/** A MediaCodec encoder; keeps the last error reported: code 1 for a codec error, 0 for any other. */
public class MediaCodecImpl {
    /**
     * Stays -1 until the first notifyError; each call overwrites both code and message, so only
     * the latest error is kept.
     */
    public int errorCode = -1;
    public String errorMessage;

    public void notifyError(int code, String message, Throwable cause) {
        errorCode = code;
        errorMessage = message;
    }
}
