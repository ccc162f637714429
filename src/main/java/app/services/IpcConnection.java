/*
 * Manages one binding to a messenger service. send queues a request and binds on first use,
 * ConnectionTask drains the queue through the messenger, and replies arriving on the main looper
 * complete the matching pending request. State changes happen under the object's lock. fail
 * completes every queued and pending request exceptionally and leaves the connection finished.
 */
package app.services;

import app.errors.RequestException;
import app.handlers.CallbackHandler;
import app.tasks.DispatchTask;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A binding to a messenger service; a reply carries its request id in arg1. States: 0 idle,
 * 1 binding, 2 bound, 3 unbinding (final: later requests need a new connection).
 */
public final class IpcConnection implements ServiceConnection {
    public final Client client;
    /**
     * Holds the connected service's messenger; ConnectionTask sends every request through it.
     */
    public CallbackHandler messenger;
    public int state;
    /**
     * Requests not yet sent. They leave this queue only while state is 2.
     */
    final ArrayDeque<IpcRequest> queue = new ArrayDeque<>();
    /**
     * Sent requests still awaiting a reply, keyed by request id.
     */
    public final SparseArray<IpcRequest> pendingRequests = new SparseArray<>();
    /**
     * Replies are handled on the main looper and routed to onReply.
     */
    final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));

    public IpcConnection(Client client) {
        this.client = client;
    }

    public synchronized boolean send(IpcRequest request) {
        // A finished connection refuses new work, so the caller must create a new connection.
        if (state == 3) {
            return false;
        }
        queue.add(request);
        // The first request starts binding. Requests that arrive while binding is in progress just
        // wait in the queue.
        if (state == 0) {
            state = 1;
            if (!client.context.bindService(client.service, this, Context.BIND_AUTO_CREATE)) {
                // When bindService returns false, everything queued, including this request, fails
                // with code 0. send still returns true, with the request already completed
                // exceptionally.
                fail(0, "Unable to bind to service");
            }
        } else if (state == 2) {
            // When already bound, a drain is started on the executor so the request is sent off
            // the caller's thread.
            client.executor.execute(new ConnectionTask(this, 0));
        }
        return true;
    }

    // Moves the next queued request to pendingRequests and starts its time-out.
    synchronized IpcRequest nextToSend() {
        // Any state other than 2 yields null, so a drain that runs after a failure sends nothing.
        IpcRequest request = state == 2 ? queue.poll() : null;
        if (request == null) {
            // Reaching an empty queue is where an idle binding is released.
            releaseIfIdle();
            return null;
        }
        pendingRequests.put(request.requestId, request);
        // Every sent request gets a type 23 task 30 seconds later, scheduled whether or not its
        // reply arrives first.
        client.executor.schedule(new DispatchTask(23, this, request), 30, TimeUnit.SECONDS);
        return request;
    }

    public synchronized void fail(int code, String reason) {
        // Only the binding and bound states unbind. States 0 and 3 skip this, so a second fail
        // does not unbind again.
        if (state == 1 || state == 2) {
            client.context.unbindService(this);
        }
        state = 3;
        // One exception, with a message such as "2: Service disconnected", is shared by every
        // request that fails here.
        RequestException e = new RequestException(code + ": " + reason, null);
        for (IpcRequest request : queue) {
            request.fail(e);
        }
        queue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(e);
        }
        pendingRequests.clear();
    }

    public synchronized void releaseIfIdle() {
        // Releases only when bound with nothing queued or pending, for example right after the
        // last reply arrives.
        if (state == 2 && queue.isEmpty() && pendingRequests.size() == 0) {
            state = 3;
            client.context.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The platform delivers connection callbacks on the main thread, and both callbacks hand
        // their work to the executor.
        client.executor.execute(new DispatchTask(22, this, binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.executor.execute(new ConnectionTask(this, 1));
    }

    private synchronized boolean onReply(Message reply) {
        // A reply whose id is unknown, such as a late reply after fail cleared the map, is ignored
        // but still reported as handled.
        IpcRequest request = pendingRequests.get(reply.arg1);
        if (request != null) {
            pendingRequests.remove(reply.arg1);
            request.complete(reply.getData());
            releaseIfIdle();
        }
        return true;
    }

    /**
     * Bundles the context, service intent and scheduled executor that a connection needs to bind
     * and to run its tasks.
     */
    public static final class Client {
        public final Context context;
        public final Intent service;
        public final ScheduledExecutorService executor;

        public Client(Context context, Intent service, ScheduledExecutorService executor) {
            this.context = context;
            this.service = service;
            this.executor = executor;
        }
    }
}
