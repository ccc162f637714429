package app.lifecycle;

import android.net.Uri;

import app.adservices.TriggerRegistrationService;
import app.concurrent.PendingResult;
import app.handlers.CallbackHandler;
import app.tasks.DispatchTask;

import java.util.ArrayDeque;

/**
 * Registers queued trigger URIs with the system, one at a time; each registration ends in a
 * type 17 task on the worker.
 */
public abstract class TriggerUriRegistrar extends BaseComponent {
    // Set when a registration failed and the queue waits for a retry.
    public boolean registrationPending;
    /**
     * True while one registration is in flight. The type 17 task clears it when that registration
     * ends.
     */
    public boolean triggerRegistrationActive;
    // Seconds before the next retry after a failure.
    public int triggerBackoff = 1;
    public ArrayDeque<TriggerUri> pendingTriggerUris;

    public TriggerUriRegistrar(Scion scion) {
        super(scion);
    }

    public ArrayDeque<TriggerUri> getPendingTriggerUris() {
        // Created on first use, so callers never see a null queue.
        if (pendingTriggerUris == null) {
            pendingTriggerUris = new ArrayDeque<>();
        }
        return pendingTriggerUris;
    }

    public void registerTriggerUris() {
        checkOnWorkerThread();
        // Cleared before draining, so a failure in this round can set it again.
        registrationPending = false;
        registerNextTriggerUri();
    }

    public void registerNextTriggerUri() {
        checkOnWorkerThread();
        // Only one registration runs at a time; the type 17 task moves on to the next URI.
        if (triggerRegistrationActive) {
            return;
        }
        TriggerUri triggerUri = getPendingTriggerUris().poll();
        // An empty queue ends the chain until more URIs are queued.
        if (triggerUri == null) {
            return;
        }
        triggerRegistrationActive = true;
        PendingResult result = TriggerRegistrationService.register(Uri.parse(triggerUri.uri));
        // A success stores the URI's timestamp for its source, so that older URIs are skipped.
        result.addListener(() -> {
            if (!result.isCompletedExceptionally()) {
                scion.prefs.setTriggerTimestamp(triggerUri.source, triggerUri.timestamp);
            }
        }, scion.worker::post);
        // Both listeners run on the worker. The type 17 task handles the outcome and puts a failed
        // URI back at the head for a retry.
        result.addListener(new DispatchTask(17, result, new CallbackHandler(this, triggerUri)), scion.worker::post);
    }
}
