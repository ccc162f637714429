/*
 * A CompletableFuture for one messenger request's reply Bundle. It carries the id used to match
 * replies and the Message to send, and fail completes it exceptionally.
 */
package app.services;

import app.errors.RequestException;

import android.os.Bundle;
import android.os.Message;

import java.util.concurrent.CompletableFuture;

public final class IpcRequest extends CompletableFuture<Bundle> {
    public final int requestId;
    final Message message;

    public IpcRequest(int requestId, Message message) {
        this.requestId = requestId;
        this.message = message;
    }

    public void fail(RequestException e) {
        completeExceptionally(e);
    }
}
