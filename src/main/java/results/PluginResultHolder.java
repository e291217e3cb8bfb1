/*
 * A CompletableFuture whose fail completes it exceptionally with the given Throwable.
 */
package results;

import java.util.concurrent.CompletableFuture;

/** A pending plugin result. */
public class PluginResultHolder extends CompletableFuture<Object> {
    public void fail(Throwable t) {
        completeExceptionally(t);
    }
}
