/*
 * Runnable that applies one activity lifecycle event, a resume or a pause chosen by mode, with its
 * time to a session controller. A pause posts a PauseCallback on the controller's handler to fire
 * 2000 ms later and records it as the pause handler's pending task. A later resume removes any
 * pending callback, clears the persisted foreground preference and pausePending, and may restart
 * the session timer. Both paths first require the worker thread and an initialized controller, so
 * run must be called there.
 */
package app.lifecycle;

import java.util.Objects;

public final class ActivityEventTask implements Runnable {
    // 0 handles an activity resume, any other value an activity pause
    public final int mode;
    public final long time;
    public final SessionController sessionController;

    /**
     * Both branches store the same time and controller, so mode only matters in run; a null
     * controller throws NullPointerException here.
     */
    public ActivityEventTask(SessionController sessionController, long time, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.time = time;
                Objects.requireNonNull(sessionController);
                this.sessionController = sessionController;
                return;
            default:
                this.time = time;
                Objects.requireNonNull(sessionController);
                this.sessionController = sessionController;
                return;
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SessionController sessionController = this.sessionController;
                sessionController.checkOnWorkerThread();
                sessionController.ensureInitialized();
                AppContext appContext = sessionController.appContext;
                Logger logger = appContext.logger;
                AppContext.ensureReady(logger);
                long eventTime = this.time;
                logger.verbose.logValue(Long.valueOf(eventTime), "Activity resumed, time");
                Config config = appContext.config;
                // With the reset flag on, the timer restarts only if timer tracking is enabled or
                // a pause is still pending; with it off, it restarts unless tracking is disabled
                // and the persisted foreground preference is false.
                boolean resetOnResume = config.isFlagEnabled(null, Flags.RESUME_TIMER_RESET);
                SessionTimer sessionTimer = sessionController.sessionTimer;
                if (resetOnResume) {
                    if (config.isTimerTrackingEnabled() || sessionController.pausePending) {
                        // Restarting cancels the timer task and sets both start and last time to
                        // the event time, so the new interval is measured from the resume.
                        sessionTimer.owner.checkOnWorkerThread();
                        sessionTimer.task.cancel();
                        sessionTimer.startTime = eventTime;
                        sessionTimer.lastTime = eventTime;
                    }
                } else {
                    boolean restartTimer = true;
                    if (!config.isTimerTrackingEnabled()) {
                        PersistedState persistedState = appContext.persistedState;
                        AppContext.ensureStateReady(persistedState);
                        if (!persistedState.foregroundPreference.get()) {
                            restartTimer = false;
                        }
                    }
                    if (restartTimer) {
                        sessionTimer.owner.checkOnWorkerThread();
                        sessionTimer.task.cancel();
                        sessionTimer.startTime = eventTime;
                        sessionTimer.lastTime = eventTime;
                    }
                }
                DelayedTaskHolder pauseHandler = sessionController.pauseHandler;
                SessionController owner = pauseHandler.owner;
                owner.checkOnWorkerThread();
                // Removing the callback posted by a pause cancels that pause if the resume arrives
                // within the 2000 ms delay; for example, a pause followed by a resume 1500 ms
                // later never runs its PauseCallback.
                PauseCallback pendingTask = pauseHandler.pendingTask;
                if (pendingTask != null) {
                    owner.handler.removeCallbacks(pendingTask);
                }
                AppContext ownerContext = owner.appContext;
                PersistedState persistedState = ownerContext.persistedState;
                AppContext.ensureStateReady(persistedState);
                // The else branch above reads this preference, so once it is cleared a later
                // resume with tracking disabled restarts the timer only if something sets it again
                // in between.
                persistedState.foregroundPreference.set(false);
                owner.checkOnWorkerThread();
                owner.pausePending = false;
                if (ownerContext.config.isFlagEnabled(null, Flags.RETRY_TRIGGER_URI_REGISTRATION)) {
                    TriggerUriRegistrar triggerRegistrar = ownerContext.triggerRegistrar;
                    AppContext.ensureComponentReady(triggerRegistrar);
                    // Registration is retried only when the flag is on and the registrar still
                    // reports a pending registration.
                    if (triggerRegistrar.registrationPending) {
                        Logger ownerLogger = ownerContext.logger;
                        AppContext.ensureReady(ownerLogger);
                        ownerLogger.verbose.log("Retrying trigger URI registration in foreground");
                        AppContext.ensureComponentReady(triggerRegistrar);
                        triggerRegistrar.registerTriggerUris();
                    }
                }
                EngagementTracker engagementTracker = sessionController.engagementTracker;
                SessionController trackerController = engagementTracker.controller;
                trackerController.checkOnWorkerThread();
                AppContext trackerContext = trackerController.appContext;
                // The engagement update uses the current wall-clock time rather than the event
                // time, and is skipped when the context is disabled.
                if (trackerContext.isEnabled()) {
                    Objects.requireNonNull(trackerContext.clock);
                    engagementTracker.update(System.currentTimeMillis(), false);
                }
                return;
            }
            default: {
                SessionController sessionController = this.sessionController;
                sessionController.checkOnWorkerThread();
                sessionController.ensureInitialized();
                AppContext appContext = sessionController.appContext;
                Logger logger = appContext.logger;
                AppContext.ensureReady(logger);
                long eventTime = this.time;
                logger.verbose.logValue(Long.valueOf(eventTime), "Activity paused, time");
                DelayedTaskHolder pauseHandler = sessionController.pauseHandler;
                SessionController owner = pauseHandler.owner;
                // The callback gets both the wall-clock time at posting and the event time, and is
                // stored as the pending task before posting so a resume can remove it.
                Objects.requireNonNull(owner.appContext.clock);
                long currentTimeMillis = System.currentTimeMillis();
                PauseCallback pauseCallback = new PauseCallback(pauseHandler, currentTimeMillis, eventTime);
                pauseHandler.pendingTask = pauseCallback;
                owner.handler.postDelayed(pauseCallback, 2000L);
                // With timer tracking enabled the timer task is cancelled at once rather than
                // waiting for the delayed callback.
                if (appContext.config.isTimerTrackingEnabled()) {
                    sessionController.sessionTimer.task.cancel();
                }
                return;
            }
        }
    }
}
