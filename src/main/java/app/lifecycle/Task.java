package app.lifecycle;

/**
 * Base of every runtime component: it belongs to one AppContext and says whether start-up has
 * initialized it.
 */
public abstract class Task {
    public final AppContext appContext;
    /**
     * Start-up sets this; until then checkInitialized throws.
     */
    public boolean initialized;

    public Task(AppContext appContext) {
        this.appContext = appContext;
    }

    public abstract void checkOnWorkerThread();

    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Same check as checkInitialized: throws IllegalStateException until initialized is true.
     */
    public final void ensureInitialized() {
        checkInitialized();
    }
}
