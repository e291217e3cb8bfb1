/*
 * A callback pair for a future: onSuccess receives the result and handleError the throwable.
 */
package futures;

public interface FutureListener {
    void onSuccess(Object result);

    void handleError(Throwable t);
}
