/*
 * One-shot result slot whose setters share one monitor, so a later Outcome or Signal never
 * replaces the first.
 */
package app.coroutines;

import app.channels.Signal;

// Holds one result; only the first completion counts.
public final class Completable {
    /**
     * Null until completed, so getResult returns null before any completion.
     */
    private Object result;

    public synchronized void complete(Outcome outcome) {
        if (result == null) {
            result = outcome;
        }
    }

    public synchronized void completeWith(Signal signal) {
        if (result == null) {
            result = signal;
        }
    }

    public synchronized Object getResult() {
        return result;
    }
}
