/*
 * Exercises DispatchTask, whose constructor overloads and type numbers route work to different
 * handlers. Tasks run on a started Scion's worker, and the tests check prefs, managers, logs and
 * thrown errors. Most tests run a task through runOnWorker and read the returned Throwable, where
 * null means success.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import app.adservices.TriggerRegistrationService;
import app.concurrent.PendingResult;
import app.connection.ConnectionStatus;
import app.handlers.CallbackHandler;
import app.lifecycle.AppMeasurementJobService;
import app.lifecycle.AppMetadata;
import app.lifecycle.ConsentSettings;
import app.lifecycle.DataRecord;
import app.lifecycle.DelayedTask;
import app.lifecycle.DmaConsent;
import app.lifecycle.InitParams;
import app.lifecycle.InstallReferrerConnection;
import app.lifecycle.MeasurementFrontend;
import app.lifecycle.MeasurementManager;
import app.lifecycle.ObjectHolder;
import app.lifecycle.RuntimeTestBase;
import app.lifecycle.ScreenInfo;
import app.lifecycle.ServiceClient;
import app.lifecycle.ServiceStub;
import app.lifecycle.TriggerUri;

import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class DispatchTaskTest extends RuntimeTestBase {

    /**
     * The store the runtime persists into, read directly to check what start-up and tasks wrote.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
    }

    @Test
    public void delayedTaskRunsOnceOnTheWorker() {
        start();
        AtomicInteger runs = new AtomicInteger();
        // The task checks that it runs on the worker and counts its runs.
        DelayedTask task = new DelayedTask(scion) {
            @Override
            public void execute() {
                scion.worker.checkOnWorkerThread();
                runs.incrementAndGet();
            }
        };
        // The 100 ms wait passes on the main looper and the work then lands on the worker, so both
        // loopers are idled.
        task.schedule(100L);
        idleMainFor(100L);
        idleWorker();
        // Exactly one run is expected once both loopers are idle.
        assertEquals(1, runs.get());
        // Running the inner runnable again by hand must neither throw nor execute the task a
        // second time.
        assertNull(runOnWorker(task.runnable));
        assertEquals(1, runs.get());
    }

    @Test
    public void installReferrerQueryLogsThenThrows() {
        start();
        InstallReferrerConnection connection = new InstallReferrerConnection(scion.utils, app.getPackageName());
        // A query answered with a null response is logged and then surfaces as an exception with
        // this message.
        Throwable error = runOnWorker(new DispatchTask(connection, request -> null, connection));
        assertEquals("Unexpected call on client side", error.getMessage());
        assertTrue(logged("Install Referrer Service returned a null response"));
    }

    @Test
    public void startUpRunsOnce() {
        start();
        assertTrue(scion.initialized);
        // Every component must have counted itself as initialized, so the warning about incomplete
        // start-up never appears.
        assertEquals(scion.componentCount, scion.initializedCount.get());
        assertFalse(logged("Not all components initialized"));
        assertEquals(APP_ID, scion.identity.googleAppId);
        // Start-up persists the app id, a first open time, a session id and a completion flag.
        assertEquals(APP_ID, prefs().getString("gmp_app_id", null));
        assertNotEquals(0L, prefs().getLong("first_open_time", 0L));
        assertNotEquals(0L, prefs().getLong("session_id", 0L));
        assertTrue(prefs().getBoolean("startup_complete", false));
        assertNotNull(scion.frontend.tcfListener);
        // A non-zero scheduled time shows that the trigger fetch was queued during start-up.
        assertNotEquals(0L, scion.frontend.triggerFetchTask.scheduledTime);

        // A second start-up on the same Scion must be refused.
        Throwable error = runOnWorker(new DispatchTask(scion, new InitParams("app", null)));
        assertEquals("Can't initialize twice", error.getMessage());
    }

    @Test
    public void startUpAppliesManifestConsentDefaults() {
        // Manifest consent defaults are recorded with source -10, and that source reaches both the
        // state and the stored DMA consent.
        metaData.putBoolean("google_analytics_default_allow_analytics_storage", false);
        metaData.putBoolean("google_analytics_default_allow_ad_user_data", true);
        start();
        assertEquals(-10, prefs().getInt("consent_source", 100));
        // Analytics storage denied by default gives state 8.
        assertEquals(8, (int) runOnWorkerGet(scion::getState));
        DmaConsent dma = DmaConsent.parse(prefs().getString("dma_consent_settings", null));
        assertEquals(-10, dma.source);
    }

    @Test
    public void startUpWipesPrefsWhenGmpAppIdChanges() {
        // A stored app id that differs from the configured one should wipe instance data but keep
        // the measurement_enabled setting.
        prefs().edit().putString("gmp_app_id", "1:1:android:old").putString("app_instance_id", "old")
                .putBoolean("measurement_enabled", true).commit();
        start();
        assertTrue(logged("Rechecking which service to use due to a GMP App Id change"));
        assertEquals(APP_ID, prefs().getString("gmp_app_id", null));
        // The instance id is gone after the wipe.
        assertFalse(prefs().contains("app_instance_id"));
        assertTrue(prefs().getBoolean("measurement_enabled", false));
    }

    @Test
    public void recordAppliedOrRemovedOnlyForKnownApp() {
        start();
        MeasurementManager manager = scion.serviceClient.manager;
        ServiceStub stub = new ServiceStub(manager);
        String appId = app.getPackageName();
        // A record for an app the manager does not know is dropped.
        runOnWorker(new DispatchTask(stub, new DataRecord(appId, "level", 3L)));
        assertNull(manager.records.get(appId));
        AppMetadata metadata = new AppMetadata();
        metadata.appId = appId;
        manager.apps.put(appId, metadata);
        // Once the app is known, a value of 3 is stored, and a later null value removes the key.
        runOnWorker(new DispatchTask(stub, new DataRecord(appId, "level", 3L)));
        assertEquals(3L, manager.records.get(appId).get("level"));
        runOnWorker(new DispatchTask(stub, new DataRecord(appId, "level", null)));
        assertFalse(manager.records.get(appId).containsKey("level"));
    }

    @Test
    public void sessionIdAnsweredOnlyWithConsentAndLiveSession() {
        start();
        AtomicReference<Bundle> answer = new AtomicReference<>();
        zzcu callback = answer::set;
        // With consent and a live session, the callback receives the stored session id under key
        // r.
        runOnWorker(new DispatchTask(scion.frontend, callback));
        assertEquals(prefs().getLong("session_id", 0L), answer.get().getLong("r"));

        // A session time of 1 ms is long expired, so the callback receives null.
        runOnWorker(() -> scion.prefs.sessionTime.set(1L));
        runOnWorker(new DispatchTask(scion.frontend, callback));
        assertNull(answer.get());

        // The bundle is planted so that the null which follows can only come from the callback.
        answer.set(new Bundle());
        runOnWorker(() -> scion.sessionManager.sessionTimer.start());
        // With a live session but analytics storage denied, the answer is null and the denial is
        // logged.
        runOnWorker(() -> scion.prefs.setConsent(ConsentSettings.parse("G1-0-", 0)));
        runOnWorker(new DispatchTask(scion.frontend, callback));
        assertNull(answer.get());
        assertTrue(logged("Analytics storage consent denied; will not get session id"));
    }

    @Test
    public void measurementEnabledSetAndPersisted() {
        start();
        // Disabling measurement is persisted as false and moves the state to 3.
        runOnWorker(new DispatchTask(scion.frontend, Boolean.FALSE));
        assertFalse(prefs().getBoolean("measurement_enabled", true));
        assertEquals(3, (int) runOnWorkerGet(scion::getState));
    }

    @Test
    public void dmaConsentStoredByPrecedenceAndForwarded() {
        start();
        DmaConsent consent = new DmaConsent(true, 20, null, null);
        // Source 20 is stored and forwarded to the manager's app entry; the extra idle lets the
        // forwarded work finish.
        runOnWorker(new DispatchTask(scion.frontend, consent));
        idleWorker();
        assertEquals(consent.serialized, prefs().getString("dma_consent_settings", null));
        assertEquals(consent.serialized, scion.serviceClient.manager.apps.get(app.getPackageName()).dmaConsent);

        // Source 40 loses to the stored 20, so the stored value is unchanged and the skip is
        // logged.
        runOnWorker(new DispatchTask(scion.frontend, new DmaConsent(false, 40, null, null)));
        assertEquals(consent.serialized, prefs().getString("dma_consent_settings", null));
        assertTrue(logged("Lower precedence consent source ignored"));
    }

    @Test
    public void interceptorSetOnceOnly() {
        start();
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService(scion);
        CallbackHandler interceptor = new CallbackHandler(null, null);
        // Setting the same interceptor twice is accepted, but a different one is refused with an
        // error.
        assertNull(runOnWorker(new DispatchTask(service, interceptor)));
        assertNull(runOnWorker(new DispatchTask(service, interceptor)));
        assertSame(interceptor, scion.frontend.eventInterceptor);
        Throwable error = runOnWorker(new DispatchTask(service, new CallbackHandler(null, null)));
        assertEquals("EventInterceptor already set.", error.getMessage());
    }

    @Test
    public void newerTriggerUrisQueuedAndRegistered() throws InterruptedException {
        start();
        // Source 1 has stored timestamp 100, so of the two URIs only the one stamped 150 counts as
        // newer and gets registered.
        runOnWorker(() -> scion.prefs.setTriggerTimestamp(1, 100L));
        TriggerUri older = new TriggerUri("https://example.com/older", 50L, 1);
        TriggerUri newer = new TriggerUri("https://example.com/newer", 150L, 1);
        runOnWorker(new DispatchTask(10, scion.frontend, Arrays.asList(older, newer)));
        // Registration ends off the worker, so the test waits until the stored timestamp for
        // source 1 reaches 150.
        awaitOnWorker(() -> runOnWorkerGet(() -> scion.prefs.getTriggerTimestamps().get(1)) == 150L);
        assertTrue(TriggerRegistrationService.registered.contains(Uri.parse(newer.uri)));
        assertFalse(TriggerRegistrationService.registered.contains(Uri.parse(older.uri)));
        assertEquals(150L, (long) runOnWorkerGet(() -> scion.prefs.getTriggerTimestamps().get(1)));
    }

    @Test
    public void attributionTagChangeRefreshesOnlyWhenPreviousDiffers() {
        start();
        ServiceClient client = scion.serviceClient;
        // The first tag leaves the service connected, and a different second tag drops the
        // connection.
        runOnWorker(new DispatchTask(11, scion.frontend, "first"));
        assertNotNull(client.service);
        runOnWorker(new DispatchTask(11, scion.frontend, "second"));
        idleWorker();
        // The new tag is stored on the identity.
        assertEquals("second", scion.identity.attributionTag);
        assertNull(client.service);
    }

    @Test
    public void currentScreenSentToService() {
        start();
        ServiceClient client = scion.serviceClient;
        String appId = app.getPackageName();
        // Screen info is forwarded to the manager, and a null screen is forwarded as well.
        runOnWorker(new DispatchTask(client, new ScreenInfo("Home", "HomeActivity", 7L)));
        idleWorker();
        assertEquals("Home", client.manager.currentScreens.get(appId).screenName);
        runOnWorker(new DispatchTask(client, (ScreenInfo) null));
        idleWorker();
        // The key stays in the map, mapped to null.
        assertTrue(client.manager.currentScreens.containsKey(appId));
        assertNull(client.manager.currentScreens.get(appId));

        // Without a service the send fails, and the failure is logged.
        client.service = null;
        runOnWorker(new DispatchTask(client, new ScreenInfo("Home", "HomeActivity", 7L)));
        assertTrue(logged("Failed to send current screen to service"));
    }

    @Test
    public void disconnectForwardedToClient() {
        start();
        ServiceClient client = scion.serviceClient;
        assertNotNull(client.service);
        // A ComponentName argument is handled as a disconnect and clears the client's service.
        runOnWorker(new DispatchTask(client.connectionHandler, new ComponentName(app, ServiceStub.class)));
        assertNull(client.service);
    }

    @Test
    public void failedConnectionReconnectsOnlyFor7777() throws InterruptedException {
        start();
        ServiceClient client = scion.serviceClient;
        // Code 1 only logs the failure and creates no reconnect executor.
        runOnWorker(new DispatchTask(client.connectionHandler, new ConnectionStatus(1)));
        assertTrue(logged("Failed to connect to the measurement service"));
        assertNull(client.reconnectExecutor);

        // Code 7777 drops the service and reconnects later off the worker, so the test polls for
        // the new service.
        runOnWorker(new DispatchTask(client.connectionHandler, new ConnectionStatus(7777)));
        assertNull(client.service);
        awaitOnWorker(() -> client.service != null);
        assertNotNull(client.service);
    }

    @Test
    public void runnableQueuedAndDrainedOnManagerWorker() {
        start();
        MeasurementManager manager = scion.serviceClient.manager;
        AtomicBoolean ran = new AtomicBoolean();
        // The runnable must have run and left the manager's queue empty.
        runOnWorker(new DispatchTask(new ObjectHolder(null), manager, () -> ran.set(true)));
        assertTrue(ran.get());
        assertTrue(manager.pendingTasks.isEmpty());
    }

    @Test
    public void jobFinishedOnJobService() {
        AppMeasurementJobService service = Robolectric.setupService(AppMeasurementJobService.class);
        // Runs on the test thread with no Scion: type 16 finishes the job of the service held by
        // the ObjectHolder.
        new DispatchTask(16, new ObjectHolder(service), null).run();
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void triggerRegistrationSuccessResetsBackoffAndRegistersNext() {
        start();
        MeasurementFrontend frontend = scion.frontend;
        PendingResult done = new PendingResult();
        done.complete(null);
        runOnWorker(() -> {
            // Sets up a registration in flight, with backoff 8 and one more URI waiting.
            frontend.triggerRegistrationActive = true;
            frontend.triggerBackoff = 8;
            frontend.getPendingTriggerUris().add(new TriggerUri("https://example.com/next", 1L, 2));
        });
        runOnWorker(new DispatchTask(17, done, new CallbackHandler(frontend, new TriggerUri("https://example.com/done", 1L, 1))));
        // Success resets the backoff to 1 and starts the waiting URI, which empties the queue.
        assertEquals(1, frontend.triggerBackoff);
        assertTrue(frontend.getPendingTriggerUris().isEmpty());
        assertTrue(logged("Successfully registered trigger URI"));
    }

    @Test
    public void triggerRegistrationFailureKeepsUriForRetry() {
        start();
        MeasurementFrontend frontend = scion.frontend;
        PendingResult failed = new PendingResult();
        failed.completeExceptionally(new IllegalArgumentException("refused"));
        // Failure puts the URI back at the head of the queue, marks a retry pending, clears the
        // active flag and raises the backoff from 1 to 2.
        TriggerUri refused = new TriggerUri("http://example.com/refused", 1L, 1);
        runOnWorker(() -> frontend.triggerRegistrationActive = true);
        runOnWorker(new DispatchTask(17, failed, new CallbackHandler(frontend, refused)));
        assertFalse(frontend.triggerRegistrationActive);
        assertTrue(frontend.registrationPending);
        assertSame(refused, frontend.getPendingTriggerUris().peek());
        assertEquals(2, frontend.triggerBackoff);
        assertTrue(logged("Failed to register trigger URI"));
    }

    @Test
    public void toStringOfType17ShowsItsHandler() {
        CallbackHandler handler = new CallbackHandler(null, null);
        // The string form of a type 17 task shows only its handler.
        assertEquals("DispatchTask{" + handler + "}", new DispatchTask(17, null, handler).toString());
    }
}
