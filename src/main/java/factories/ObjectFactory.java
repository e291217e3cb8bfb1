/*
 * A factory interface whose single method returns a new object.
 */
package factories;

public interface ObjectFactory {
    Object createEnumSet();
}
