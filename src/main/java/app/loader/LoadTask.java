/*
 * Runs a DataLoader's load on the calling thread and posts the result to the main thread as a type
 * 18 DispatchTask that carries this task. run touches neither the cancelled flag nor state.
 */
package app.loader;

import app.common.DataLoader;
import app.tasks.DispatchTask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadTask implements Runnable {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final DataLoader loader;
    // 3 once finished.
    public int state;

    public LoadTask(DataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // load() finishes before the post, so the main thread only ever receives a finished
        // result.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(18, loader.load(), this));
    }
}
