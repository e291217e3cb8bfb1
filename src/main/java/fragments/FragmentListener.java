/*
 * An empty marker interface with no methods.
 */
package fragments;

public interface FragmentListener {
}
