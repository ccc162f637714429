package app.lifecycle;

/**
 * Keeps the current session alive while the app is in the foreground: its task renews the session
 * before it can expire, until a pause cancels it.
 */
public final class SessionTimer {
    public final SessionManager owner;
    public final DelayedTask task;
    public long startTime;
    public long lastTime;

    public SessionTimer(SessionManager owner) {
        this.owner = owner;
        this.task = new DelayedTask(owner.scion) {
            @Override
            public void execute() {
                start();
            }
        };
    }

    // Continues the stored session, or starts a new one with a new id once it has expired.
    public void start() {
        owner.checkOnWorkerThread();
        PreferenceStore prefs = owner.scion.prefs;
        long now = System.currentTimeMillis();
        if (prefs.isSessionExpired(now)) {
            // A new session's id is the start time in seconds: 1234567 ms gives 1234.
            prefs.sessionId.set(now / 1000L);
            startTime = now;
        }
        // The session time is renewed on every run, expired or not.
        prefs.sessionTime.set(now);
        lastTime = now;
        // Rescheduled at exactly the timeout. Expiry needs strictly more than 30 minutes, so a run
        // on time continues the session.
        task.schedule(PreferenceStore.SESSION_TIMEOUT);
    }
}
