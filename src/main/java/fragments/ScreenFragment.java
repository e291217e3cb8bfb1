/*
 * An empty class with no fields or methods.
 */
package fragments;

public class ScreenFragment {
}
