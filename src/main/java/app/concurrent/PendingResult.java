package app.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * A result that completes later; listeners run on the given executor once it is done.
 */
public final class PendingResult extends CompletableFuture<Object> {
    public void addListener(Runnable listener, Executor executor) {
        // The listener runs on success and on failure alike, and sees neither value nor error.
        whenCompleteAsync((value, error) -> listener.run(), executor);
    }
}
