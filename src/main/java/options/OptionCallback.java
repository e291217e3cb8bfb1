/*
 * Marker interface with no methods.
 */
package options;

public interface OptionCallback {
}
