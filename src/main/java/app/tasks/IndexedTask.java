package app.tasks;

import app.lifecycle.ServiceClient;
import app.lifecycle.ServiceConnectionHandler;

/**
 * Runs on the reconnect executor after a type 14 task and reconnects its client on the worker.
 */
public final class IndexedTask implements Runnable {
    private final DispatchTask task;

    // The index is never read: 3, the reconnect, is the only one.
    public IndexedTask(DispatchTask task, int index) {
        this.task = task;
    }

    @Override
    public void run() {
        // argument must be a ServiceConnectionHandler, or the cast throws.
        ServiceClient client = ((ServiceConnectionHandler) task.argument).client;
        // Posted so that connect runs on the worker, not on the executor thread.
        client.scion.worker.post(client::connect);
    }
}
