/*
 * An empty marker interface with no methods.
 */
package callbacks;

public interface ResultListener {
}
