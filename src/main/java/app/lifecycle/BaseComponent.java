package app.lifecycle;

/**
 * A component of the Scion. Each one counts towards the Scion's componentCount when created and
 * towards its initializedCount once initialized.
 */
public abstract class BaseComponent extends SessionTaskBase {
    public final Scion scion;

    public BaseComponent(Scion scion) {
        super(scion);
        this.scion = scion;
        // Counted once per construction, whether or not initialize is ever called.
        scion.componentCount++;
    }

    public void initialize() {
        // Subclasses that override initialize skip this check and the count.
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        scion.initializedCount.incrementAndGet();
        initialized = true;
    }
}
