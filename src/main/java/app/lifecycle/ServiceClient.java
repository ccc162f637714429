package app.lifecycle;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;

import app.tasks.DispatchTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The runtime's connection to the measurement service. Tasks for the service run on the worker
 * once it is connected; until then they wait, and the first one waiting connects.
 */
public final class ServiceClient extends BaseComponent {
    public MeasurementService service;
    public ScheduledExecutorService reconnectExecutor;
    public final ServiceConnectionHandler connectionHandler;
    // The service side in this process, kept across connections.
    public final MeasurementManager manager;
    private final List<Runnable> waitingTasks = new ArrayList<>();
    public long lastScreenSentTime;

    public ServiceClient(Scion scion) {
        super(scion);
        connectionHandler = new ServiceConnectionHandler(this);
        manager = new MeasurementManager(scion);
    }

    public void runOnService(Runnable task) {
        checkOnWorkerThread();
        // When connected, the task runs at once, in order with the caller.
        if (service != null) {
            task.run();
            return;
        }
        waitingTasks.add(task);
        // Only the first waiting task connects; later ones just queue, so one attempt serves them
        // all.
        if (waitingTasks.size() == 1) {
            connect();
        }
    }

    // The service runs in this process: its binder goes to the connection as a local bind's would.
    public void connect() {
        // Each connect builds a new stub over the same manager, so the service's data outlives any
        // connection.
        ServiceStub stub = new ServiceStub(manager);
        // The handler posts the connection to the worker, so waiting tasks run later, not inside
        // this call.
        connectionHandler.onServiceConnected(new ComponentName(scion.context, ServiceStub.class), stub);
    }

    public void onServiceConnected(MeasurementService service) {
        checkOnWorkerThread();
        this.service = service;
        // Copied and cleared before running. A task that asks for the service again runs at once,
        // since the service is already set.
        List<Runnable> tasks = new ArrayList<>(waitingTasks);
        waitingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // The waiting list is empty by now, so the next task for the service starts a new
        // connection.
        service = null;
    }

    public void onConnectionFailed() {
        // The dropped tasks never run; the next task starts a new attempt.
        waitingTasks.clear();
        scion.log.error.log("Failed to connect to the measurement service");
    }

    public void resetConnection() {
        service = null;
    }

    public void disconnect() {
        connectionHandler.onServiceDisconnected(new ComponentName(scion.context, ServiceStub.class));
        // Cleared here as well as by the posted disconnect, so tasks queued in between wait for a
        // new connection.
        service = null;
    }

    public void requestAppInstanceId(AtomicReference<String> result) {
        runOnService(() -> {
            try {
                // The id lands in result later, when the worker runs the service's queued call.
                service.getAppInstanceId(buildAppMetadata(true), result);
            } catch (RemoteException e) {
                scion.log.error.logWithArg(e, "Failed to get app instance id");
            }
        });
    }

    public void restoreParams(Bundle params) {
        runOnService(() -> {
            try {
                service.setDefaultEventParameters(params, buildAppMetadata(true));
            } catch (RemoteException e) {
                scion.log.error.logWithArg(e, "Failed to restore default event parameters");
            }
        });
    }

    // The service fills the list on this worker before the posted task runs.
    public void fetchTriggerUris() {
        runOnService(() -> {
            List<TriggerUri> uris = new ArrayList<>();
            try {
                service.getTriggerUris(buildAppMetadata(true), uris);
            } catch (RemoteException e) {
                scion.log.error.logWithArg(e, "Failed to fetch trigger URIs");
                return;
            }
            // Posted rather than run here, so it runs after the service's queued call has filled
            // the list.
            scion.worker.post(new DispatchTask(10, scion.frontend, uris));
        });
    }

    public void setCurrentScreen(ScreenInfo screen) {
        runOnService(new DispatchTask(this, screen));
    }

    public void onScreenSent() {
        // Milliseconds from the Scion's UTC clock.
        lastScreenSentTime = scion.clock.millis();
    }

    // Only a connected service is known to take a bare consent upload; else the full metadata,
    // consent included, is sent.
    public boolean supportsConsentUpload() {
        return service != null;
    }

    public boolean canSendToService() {
        return scion.isMeasurementEnabled();
    }

    /**
     * The minimal form carries only the app id and GMP app id. The full form adds version,
     * attribution tag, enabled state and stored DMA consent.
     */
    public AppMetadata buildAppMetadata(boolean minimal) {
        // Needs start-up to have set the identity.
        AppIdentity identity = scion.getIdentity();
        AppMetadata metadata = new AppMetadata();
        metadata.appId = identity.packageName;
        metadata.gmpAppId = identity.getGmpAppId();
        if (!minimal) {
            metadata.versionName = identity.versionName;
            metadata.attributionTag = identity.attributionTag;
            metadata.measurementEnabled = scion.isMeasurementEnabled();
            // Null when no DMA consent was ever stored.
            metadata.dmaConsent = scion.prefs.getPrefs().getString("dma_consent_settings", null);
        }
        return metadata;
    }
}
