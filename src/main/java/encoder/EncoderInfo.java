/*
 * An empty class with no fields or methods.
 */
package encoder;

public class EncoderInfo {
}
