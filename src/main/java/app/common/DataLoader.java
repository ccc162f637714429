package app.common;

import app.loader.LoadTask;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

// Loads a value on an executor and delivers it to liveData. Call it on the main thread.
public abstract class DataLoader {
    private final Executor executor;
    public LoadTask currentTask;
    public LoadTask cancellingTask;
    public boolean abandoned;
    public MutableLiveData liveData;

    protected DataLoader(Executor executor) {
        this.executor = executor;
    }

    // Runs on the executor.
    public abstract Object load();

    // A running task is cancelled; one still waiting behind a cancelled task is dropped.
    public void start() {
        // Only a running task is cancelled; while one is still cancelling, the new task simply
        // replaces the waiting one.
        if (currentTask != null && cancellingTask == null) {
            currentTask.cancelled.set(true);
            cancellingTask = currentTask;
        }
        currentTask = new LoadTask(this);
        executePendingTask();
    }

    // The next task waits until the cancelled one has finished.
    public void executePendingTask() {
        // Runs nothing while cancellingTask is set, so the task waits until that field is cleared
        // and this is called again.
        if (cancellingTask == null && currentTask != null) {
            executor.execute(currentTask);
        }
    }
}
