/*
 * Base for the runtime as components see it: shared component references plus static readiness
 * checks, where ensureReady rejects null, ensureComponentReady also requires the initialized flag,
 * and ensureStateReady applies both to PersistedState.
 */
package app.lifecycle;

import java.time.Clock;

/**
 * The runtime as its session components see it; Scion fills these fields with its own components.
 */
public abstract class AppContext {
    public Logger logger;
    public Config config;
    public PersistedState persistedState;
    public TriggerUriRegistrar triggerRegistrar;
    public Clock clock;
    public Scheduler scheduler;

    public abstract boolean isEnabled();

    public static void ensureReady(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void ensureComponentReady(Task component) {
        ensureReady(component);
        // A created but uninitialized component fails with its runtime class in the message.
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public static void ensureStateReady(PersistedState state) {
        ensureComponentReady(state);
    }
}
