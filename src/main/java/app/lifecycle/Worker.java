package app.lifecycle;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The Scion's single worker thread; every component touches runtime state only on it.
 */
public final class Worker extends HandlerThread implements Scheduler {
    public final Handler handler;

    public Worker() {
        super("Measurement Worker");
        // getLooper returns null until the thread is started, so start comes before the handler.
        start();
        handler = new Handler(getLooper());
    }

    @Override
    public void checkOnWorkerThread() {
        // Throws for every thread other than this one, including the main thread.
        if (Thread.currentThread() != this) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
