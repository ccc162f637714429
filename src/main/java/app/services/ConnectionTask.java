/*
 * Runs on the connection's executor in one of two modes. Index 0 drains every queued request
 * through the bound messenger; index 1 fails the whole connection after the service is lost.
 */
package app.services;

import android.os.Message;
import android.os.RemoteException;

public final class ConnectionTask implements Runnable {
    private final IpcConnection connection;
    private final int index;

    public ConnectionTask(IpcConnection connection, int index) {
        this.connection = connection;
        this.index = index;
    }

    @Override
    public void run() {
        // Index 0 sends the queued requests, 1 reports a lost service.
        if (index == 1) {
            connection.fail(2, "Service disconnected");
            return;
        }
        IpcRequest request;
        // Loops until nextToSend returns null. That call also releases the binding once nothing is
        // queued or awaiting a reply.
        while ((request = connection.nextToSend()) != null) {
            Message message = request.message;
            // The request id travels in arg1 so that onReply can match the answer to its request.
            message.arg1 = request.requestId;
            message.replyTo = connection.replyTo;
            try {
                connection.messenger.send(message);
            } catch (RemoteException e) {
                // fail empties the queue and ends the bound state, so the next nextToSend returns
                // null and the loop stops.
                connection.fail(2, e.getMessage());
            }
        }
    }
}
