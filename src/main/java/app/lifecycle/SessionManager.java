package app.lifecycle;

/**
 * Owns the session timer that start-up starts.
 */
public class SessionManager extends BaseComponent {
    public final SessionTimer sessionTimer;

    public SessionManager(Scion scion) {
        super(scion);
        // The timer is built here, but only start-up starts it.
        sessionTimer = new SessionTimer(this);
    }
}
