// Stand-in for the system's trigger URI registration service, which only a device has: it
// accepts https URIs and refuses others, on a thread of its own.
package app.adservices;

import android.net.Uri;

import app.concurrent.PendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TriggerRegistrationService {
    public static final List<Uri> registered = new CopyOnWriteArrayList<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TriggerRegistrationService() {
    }

    public static PendingResult register(Uri uri) {
        PendingResult result = new PendingResult();
        executor.execute(() -> {
            if ("https".equals(uri.getScheme())) {
                registered.add(uri);
                result.complete(null);
            } else {
                result.completeExceptionally(new IllegalArgumentException("Trigger URI must use https: " + uri));
            }
        });
        return result;
    }
}
