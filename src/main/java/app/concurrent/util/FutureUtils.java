/*
 * Reads the value of a future that must already be complete, failing fast with
 * IllegalStateException instead of blocking; a failed future still surfaces as ExecutionException.
 */
package app.concurrent.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {
    private FutureUtils() {
    }

    // The future must be done already, so get() does not wait.
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
