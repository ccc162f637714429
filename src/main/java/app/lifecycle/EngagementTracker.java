package app.lifecycle;

/**
 * Adds up the time the app spends in the foreground, between a resume and the next pause.
 */
public final class EngagementTracker {
    public final SessionController controller;
    public long lastTime;
    public long engagementTime;

    public EngagementTracker(SessionController controller) {
        this.controller = controller;
    }

    public void update(long time, boolean paused) {
        controller.checkOnWorkerThread();
        // Only a pause after a known resume adds time; a clock going back adds nothing.
        if (paused && lastTime != 0L) {
            engagementTime += Math.max(0L, time - lastTime);
        }
        // Updated on every call, so the next pause measures from here.
        lastTime = time;
    }
}
