package app.lifecycle;

import android.os.Handler;
import android.os.Looper;

import app.tasks.DispatchTask;

/**
 * Work that runs on the host's worker after a delay; the delay is kept on the main looper.
 */
public abstract class DelayedTask {
    public final ScionHost host;
    public final Runnable runnable;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // When the task was scheduled; 0 when it is not scheduled.
    public volatile long scheduledTime;

    public DelayedTask(ScionHost host) {
        this.host = host;
        this.runnable = new DispatchTask(this, host);
    }

    public abstract void execute();

    public void schedule(long delay) {
        // Scheduling again replaces any pending run instead of adding a second one.
        cancel();
        // The time of scheduling, not the due time; the task is due at scheduledTime plus delay.
        scheduledTime = System.currentTimeMillis();
        handler.postDelayed(runnable, delay);
    }

    public void cancel() {
        scheduledTime = 0L;
        handler.removeCallbacks(runnable);
    }
}
