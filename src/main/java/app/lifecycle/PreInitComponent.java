package app.lifecycle;

/**
 * Initializes the components that start-up expects ready before it runs its own steps.
 */
public final class PreInitComponent extends BaseComponent {
    public PreInitComponent(Scion scion) {
        super(scion);
    }

    public void initializeEarly() {
        // The frontend and session manager go first; this component counts as initialized only
        // after them.
        scion.frontend.initialize();
        scion.sessionManager.initialize();
        initialize();
    }
}
