package app.handlers;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.lifecycle.EventInterceptor;
import app.lifecycle.TriggerUri;
import app.lifecycle.TriggerUriRegistrar;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A handler of results: the messenger of an IPC connection, the end of one trigger URI
 * registration (owner and payload), or an event interceptor.
 */
public final class CallbackHandler implements EventInterceptor {
    public final TriggerUriRegistrar owner;
    public final TriggerUri payload;
    public final Messenger messenger;

    public CallbackHandler(TriggerUriRegistrar owner, TriggerUri payload) {
        this.owner = owner;
        this.payload = payload;
        this.messenger = null;
    }

    public CallbackHandler(IBinder binder) throws RemoteException {
        // Refuses binders of any other interface before wrapping one in a Messenger.
        if (!"android.os.IMessenger".equals(binder.getInterfaceDescriptor())) {
            throw new RemoteException("Invalid interface descriptor: " + binder.getInterfaceDescriptor());
        }
        this.owner = null;
        this.payload = null;
        this.messenger = new Messenger(binder);
    }

    /**
     * Only for a handler built from a binder; the other constructor leaves messenger null.
     */
    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }

    public void checkState() {
        // Only for a handler built with an owner; the binder constructor leaves owner null.
        Preconditions.checkState(owner.triggerRegistrationActive, "No trigger URI registration in progress");
    }

    // The failed URI stays first in the queue; it is retried after the backoff, which doubles up
    // to about a minute, or at the next resume.
    public void onFailure(Throwable error) {
        owner.checkOnWorkerThread();
        owner.scion.log.warning.logWithArgs("Failed to register trigger URI. uri, error", payload.uri, error);
        // Cleared first so the delayed retry can start a new registration.
        owner.triggerRegistrationActive = false;
        owner.registrationPending = true;
        // Put back at the head so the queue keeps its order.
        owner.getPendingTriggerUris().addFirst(payload);
        // The retry waits the current backoff in seconds, before it is doubled.
        owner.scion.worker.handler.postDelayed(owner::registerTriggerUris, owner.triggerBackoff * 1000L);
        // Doubling stops at 64 seconds, e.g. 8 becomes 16, and 40 becomes 64.
        owner.triggerBackoff = Math.min(owner.triggerBackoff * 2, 64);
    }
}
