package app.lifecycle;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The measurement service's calls. An answer fills the given holder on the worker, before
 * anything the caller posts after the call.
 */
public interface MeasurementService {
    void setCurrentScreen(String screenName, String screenClass, long screenId, String packageName) throws RemoteException;

    /**
     * The id is set in result when the worker runs the queued call, not when this returns.
     */
    void getAppInstanceId(AppMetadata metadata, AtomicReference<String> result) throws RemoteException;

    void setDefaultEventParameters(Bundle params, AppMetadata metadata) throws RemoteException;

    void setDmaConsent(AppMetadata metadata, String consent) throws RemoteException;

    void setAppMetadata(AppMetadata metadata) throws RemoteException;

    /**
     * Results are added to the given list rather than returned.
     */
    void getTriggerUris(AppMetadata metadata, List<TriggerUri> result) throws RemoteException;
}
