/*
 * Holds the in-process service's per-app state in plain HashMaps keyed by app id: metadata, data
 * records, trigger URIs, current screens, instance ids and default parameters. No map is
 * synchronized, so the single-worker rule is what keeps them consistent. A record map or trigger
 * list is created on its first write, and an instance id is generated once per app and then
 * reused.
 */
package app.lifecycle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The service side: what the measurement service keeps for each app, in memory, touched only on
 * the Scion's worker.
 */
public final class MeasurementManager {
    public final Scion scion;
    public List<Runnable> pendingTasks;
    public final Map<String, AppMetadata> apps = new HashMap<>();
    public final Map<String, Map<String, Object>> records = new HashMap<>();
    // Filled by the upload server's answers.
    public final Map<String, List<TriggerUri>> triggerUris = new HashMap<>();
    public final Map<String, ScreenInfo> currentScreens = new HashMap<>();
    public final Map<String, String> appInstanceIds = new HashMap<>();
    public final Map<String, Bundle> savedParams = new HashMap<>();

    public MeasurementManager(Scion scion) {
        this.scion = scion;
    }

    public void checkReady() {
        if (!scion.initialized) {
            throw new IllegalStateException("Measurement service not ready");
        }
    }

    public Worker getWorker() {
        return scion.worker;
    }

    /**
     * The queue is copied and cleared before any task runs. A task that queues more work therefore
     * adds it for the next call, instead of changing the list while it is being iterated.
     */
    public void processPendingTasks() {
        getWorker().checkOnWorkerThread();
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public AppMetadata getAppMetadata(String appId) {
        return apps.get(appId);
    }

    public void applyRecord(DataRecord record, AppMetadata metadata) {
        // A repeated record name overwrites the earlier value for that app.
        records.computeIfAbsent(metadata.appId, id -> new HashMap<>()).put(record.name, record.value.get());
    }

    public void removeRecord(DataRecord record, AppMetadata metadata) {
        records.computeIfAbsent(metadata.appId, id -> new HashMap<>()).remove(record.name);
    }

    public void addTriggerUri(String appId, TriggerUri uri) {
        triggerUris.computeIfAbsent(appId, id -> new ArrayList<>()).add(uri);
    }

    public String getAppInstanceId(String appId) {
        // The first call for an app generates a random UUID. Later calls return that same string
        // for as long as the map entry exists.
        return appInstanceIds.computeIfAbsent(appId, id -> UUID.randomUUID().toString());
    }
}
