/*
 * Caps concurrency: execute queues every task and starts a new DispatchTask runner only while
 * fewer than parallelism are active, and nextTask hands out queued work and frees a slot once the
 * queue is empty.
 */
package app.dispatch;

import app.scheduling.Dispatcher;
import app.tasks.DispatchTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs its tasks through the dispatcher, at most parallelism at once.
public final class LimitedWorker implements Executor {
    public final Dispatcher dispatcher;
    private final int parallelism;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private int running;

    public LimitedWorker(Dispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (this) {
            queue.add(task);
            // With every slot taken the task just waits; e.g. with parallelism 2 and running 2, a
            // third task is reached only through nextTask.
            if (running == parallelism) {
                return;
            }
            running++;
            // Polls instead of using task directly, so the oldest queued task starts first.
            task = queue.poll();
        }
        // The dispatch call is made after leaving the synchronized block, so this worker's lock is
        // not held during it.
        dispatcher.dispatch(this, new DispatchTask(21, task, this));
    }

    // A null result stops the calling runner.
    public synchronized Runnable nextTask() {
        Runnable next = queue.poll();
        if (next == null) {
            running--;
        }
        return next;
    }
}
