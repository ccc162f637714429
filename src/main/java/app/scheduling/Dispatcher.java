package app.scheduling;

import java.util.concurrent.Executor;

public final class Dispatcher {
    private final Executor executor;

    public Dispatcher(Executor executor) {
        this.executor = executor;
    }

    // The context names who dispatches; all work goes to the one executor.
    public void dispatch(Object context, Runnable task) {
        executor.execute(task);
    }
}
