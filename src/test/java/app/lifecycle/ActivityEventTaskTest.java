/*
 * Tests how ActivityEventTask drives the session controller when run on the worker with an event
 * time and a mode, where mode 1 pauses and mode 0 resumes. The post helper runs each event on the
 * worker and idles it, so assertions see finished results.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import app.adservices.TriggerRegistrationService;

import org.junit.Test;

import java.time.Duration;

public class ActivityEventTaskTest extends RuntimeTestBase {

    private void post(long time, int mode) {
        scion.worker.post(new ActivityEventTask(scion.sessionManager, time, mode));
        idleWorker();
    }

    // Lets the pause delay pass on the worker's looper.
    private void idleWorkerFor(long millis) {
        shadowOf(scion.worker.getLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void resumeAfterPauseRestartsTimerAndUndoesPause() {
        start();
        SessionController controller = scion.sessionManager;
        // A pause at 1000 ms followed by 2000 ms of worker time should leave the pause pending and
        // the foreground preference true.
        post(1000L, 1);
        idleWorkerFor(2000L);
        assertTrue(controller.pausePending);
        assertTrue(runOnWorkerGet(() -> scion.prefs.foregroundPreference.get()));

        // Resuming at 5000 ms should set the timer's start and last time to that event time, clear
        // the pending pause and turn the preference back to false.
        post(5000L, 0);
        assertEquals(5000L, controller.sessionTimer.startTime);
        assertEquals(5000L, controller.sessionTimer.lastTime);
        assertFalse(controller.pausePending);
        assertFalse(runOnWorkerGet(() -> scion.prefs.foregroundPreference.get()));
        // Engagement tracking is expected to have advanced past the resume time.
        assertTrue(controller.engagementTracker.lastTime > 5000L);
    }

    @Test
    public void resumeWithoutResetFlagFollowsForegroundPreference() {
        // With the reset flag off, a resume restarts the timer only once the foreground preference
        // is set.
        metaData.putBoolean(Flags.RESUME_TIMER_RESET.name, false);
        start();
        SessionTimer timer = scion.sessionManager.sessionTimer;
        post(3000L, 0);
        // A resume at 3000 ms, before the preference is set, leaves the start time untouched.
        assertTrue(timer.startTime != 3000L);
        runOnWorker(() -> scion.prefs.foregroundPreference.set(true));
        post(4000L, 0);
        assertEquals(4000L, timer.startTime);
    }

    @Test
    public void resumeRetriesPendingTriggerRegistration() throws InterruptedException {
        start();
        Uri uri = Uri.parse("https://example.com/resume");
        runOnWorker(() -> {
            // Sets up a failed registration waiting for a retry with one queued URI, so the resume
            // must clear the flag and register that URI.
            scion.frontend.registrationPending = true;
            scion.frontend.getPendingTriggerUris().add(new TriggerUri(uri.toString(), 1L, 1));
        });
        post(1000L, 0);
        assertFalse(scion.frontend.registrationPending);
        // Registration completes off the worker, so the test polls until the URI appears.
        awaitOnWorker(() -> TriggerRegistrationService.registered.contains(uri));
        assertTrue(TriggerRegistrationService.registered.contains(uri));
    }

    @Test
    public void pauseQueuesCallbackThatResumeRemoves() {
        // With timer tracking on, a pause queues a PauseCallback on the controller's handler and
        // leaves the session timer task unscheduled.
        metaData.putBoolean("google_analytics_timer_tracking_enabled", true);
        start();
        SessionController controller = scion.sessionManager;
        post(1000L, 1);
        PauseCallback callback = controller.pauseHandler.pendingTask;
        assertEquals(1000L, callback.eventTime);
        assertTrue(controller.handler.hasCallbacks(callback));
        assertEquals(0L, controller.sessionTimer.task.scheduledTime);

        // A resume at 2000 ms must remove the callback, so letting 3000 ms pass never sets
        // pausePending.
        post(2000L, 0);
        assertFalse(controller.handler.hasCallbacks(callback));
        idleWorkerFor(3000L);
        assertFalse(controller.pausePending);
    }

    @Test
    public void runningOffTheWorkerFails() {
        start();
        ActivityEventTask task = new ActivityEventTask(scion.sessionManager, 1000L, 0);
        // Run directly on the test thread, the task must throw before it queues any pause
        // callback.
        assertThrows(IllegalStateException.class, task::run);
        assertNull(scion.sessionManager.pauseHandler.pendingTask);
    }

}
