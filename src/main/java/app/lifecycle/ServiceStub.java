/*
 * Implements each service call by posting the state change to the manager's worker instead of
 * doing it inline, so a call returns at once and its change lands in queue order. Results reach
 * callers by changing the holder or list they passed in. A caller must therefore read a result
 * from a task it posts after the call, never directly on return.
 */
package app.lifecycle;

import android.os.Binder;
import android.os.Bundle;

import app.tasks.DispatchTask;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The binder of the in-process service: each call is queued on its manager's worker.
 */
public final class ServiceStub extends Binder implements MeasurementService {
    public final MeasurementManager manager;

    public ServiceStub(MeasurementManager manager) {
        this.manager = manager;
    }

    private void post(Runnable call) {
        manager.getWorker().post(new DispatchTask(new ObjectHolder(this), manager, call));
    }

    @Override
    public void setCurrentScreen(String screenName, String screenClass, long screenId, String packageName) {
        // When both name and class are null, null is stored, which clears the package's current
        // screen; the id is then dropped.
        ScreenInfo screen = screenName == null && screenClass == null ? null : new ScreenInfo(screenName, screenClass, screenId);
        post(() -> manager.currentScreens.put(packageName, screen));
    }

    @Override
    public void getAppInstanceId(AppMetadata metadata, AtomicReference<String> result) {
        post(() -> result.set(manager.getAppInstanceId(metadata.appId)));
    }

    @Override
    public void setDefaultEventParameters(Bundle params, AppMetadata metadata) {
        post(() -> manager.savedParams.put(metadata.appId, params));
    }

    // An app the service does not know yet is learnt from the metadata.
    @Override
    public void setDmaConsent(AppMetadata metadata, String consent) {
        // For an app already known, only the consent changes on its stored metadata; the other
        // fields are kept.
        post(() -> manager.apps.computeIfAbsent(metadata.appId, id -> metadata).dmaConsent = consent);
    }

    @Override
    public void setAppMetadata(AppMetadata metadata) {
        post(() -> manager.apps.put(metadata.appId, metadata));
    }

    @Override
    public void getTriggerUris(AppMetadata metadata, List<TriggerUri> result) {
        // An unknown app adds nothing, so the caller's list is left unchanged.
        post(() -> result.addAll(manager.triggerUris.getOrDefault(metadata.appId, Collections.emptyList())));
    }
}
