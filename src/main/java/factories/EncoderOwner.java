/*
 * Holds one target object, fixed at construction and never changed.
 */
package factories;

public class EncoderOwner {
    public final Object target;

    public EncoderOwner(Object target) {
        this.target = target;
    }
}
