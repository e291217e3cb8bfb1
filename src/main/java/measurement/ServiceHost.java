/*
 * Empty class with no fields or methods.
 */
package measurement;

public class ServiceHost {
}
