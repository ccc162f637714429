package app.lifecycle;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.connection.ConnectionStatus;
import app.tasks.DispatchTask;

/**
 * The client's service connection: every event is handed to the client on the worker.
 */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only a ServiceStub binder is accepted here.
        client.scion.worker.post(() -> client.onServiceConnected((ServiceStub) binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Handled on the worker like every event, never on the calling thread.
        client.scion.worker.post(new DispatchTask(this, name));
    }

    // 7777 makes the client reconnect; any other code is a final failure.
    @Override
    public void onBindingDied(ComponentName name) {
        client.scion.worker.post(new DispatchTask(this, new ConnectionStatus(7777)));
    }

    @Override
    public void onNullBinding(ComponentName name) {
        // A null binding is a final failure with code 1.
        client.scion.worker.post(new DispatchTask(this, new ConnectionStatus(1)));
    }
}
