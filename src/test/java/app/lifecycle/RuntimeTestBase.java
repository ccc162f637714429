/*
 * Base for Robolectric tests. start grants network permissions, installs the test's meta-data
 * bundle as the app's manifest meta-data, builds a Scion with a fixed app id and idles its worker.
 * The helpers post code to the worker and then idle the worker's looper, so the code runs on the
 * worker thread and worker-only checks pass.
 */
package app.lifecycle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A started Scion under Robolectric, and ways to run work on its worker.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RuntimeTestBase {
    public static final String APP_ID = "1:1234567890:android:0123456789abcdef";

    public final Application app = RuntimeEnvironment.getApplication();
    // The app's manifest meta-data, read by Config.
    public final Bundle metaData = new Bundle();
    public Scion scion;

    public Scion start() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        metaData.putBoolean("google_analytics_skip_receiver_check", true);
        // The same Bundle object is installed, so puts made after start are still seen, as
        // RulesTest relies on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        InitParams params = new InitParams("app", null);
        params.appId = APP_ID;
        scion = new Scion(app, params);
        // Idling lets start-up work posted to the worker finish before tests inspect state.
        idleWorker();
        return scion;
    }

    public void idleWorker() {
        shadowOf(scion.worker.getLooper()).idle();
    }

    // Runs the task on the worker and returns what it threw.
    public Throwable runOnWorker(Runnable task) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        scion.worker.post(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                // Errors are captured instead of rethrown, so a failure on the worker reaches the
                // test as a return value.
                error.set(e);
            }
        });
        // idle returns only after the posted task has run, so error is already set when it is
        // read.
        idleWorker();
        return error.get();
    }

    public void idleMainFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public <T> T runOnWorkerGet(Supplier<T> supplier) {
        AtomicReference<T> result = new AtomicReference<>();
        // This goes through runOnWorker, so a throwing supplier yields null instead of an
        // exception.
        runOnWorker(() -> result.set(supplier.get()));
        return result.get();
    }

    // Waits for work on other threads that ends on the worker.
    public void awaitOnWorker(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds in total, idling the worker each
        // round. It returns silently on timeout, so callers assert afterwards.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleWorker();
        }
    }

    public boolean logged(String message) {
        // Matches by substring against every log line tagged FA.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.contains(message));
    }
}
