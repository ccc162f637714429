/*
 * These Robolectric tests run the app's helper tasks on a paused main looper and decide by hand
 * when queued work runs. The overridden executor keeps immediate work in `now` and delayed work in
 * `later` instead of running it, and `idle()` drains the main looper. Most tests build a
 * collaborator with a list-backed executor or callback, start it, run queued jobs in a chosen
 * order, and then assert what reached LiveData, a callback, a view or the fake bound service.
 * Several tests build `DispatchTask` with a numeric type and its arguments, then call `run()` on
 * the calling thread.
 */
package app.tasks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import app.channels.Signal;
import app.common.DataLoader;
import app.coroutines.Completable;
import app.coroutines.Outcome;
import app.dispatch.LimitedWorker;
import app.errors.RequestException;
import app.fonts.FontCallbackHolder;
import app.loader.LoadTask;
import app.network.NetworkMonitor;
import app.network.NetworkReceiver;
import app.scheduling.Dispatcher;
import app.services.IpcConnection;
import app.services.IpcRequest;
import app.widget.MenuPresenter;
import app.widget.OverflowPopup;
import app.widget.TextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelperTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by `exec.execute`; `connect` runs these oldest first, and any work they add to the
     * list also runs.
     */
    private final List<Runnable> now = new ArrayList<>();
    /**
     * Filled by `exec.schedule` in call order; the time-out test indexes it by the order the
     * requests were sent.
     */
    private final List<Runnable> later = new ArrayList<>();
    /**
     * Each message is copied, because the looper recycles a Message once its handler returns.
     */
    private final List<Message> served = new ArrayList<>();

    // Keeps executor work until the test runs it.
    private final ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1) {
        @Override
        public void execute(Runnable r) {
            now.add(r);
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable r, long delay, TimeUnit unit) {
            later.add(r);
            // No future is handed back, so the delayed task runs only when a test takes it from
            // `later`.
            return null;
        }
    };

    private static void idle() {
        // Runs every main-looper message that is due, which is how posted deliveries reach the
        // code under test.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void typefaceReachesCallbackOrIsDropped() {
        List<Typeface> got = new ArrayList<>();
        FontCallbackHolder holder = new FontCallbackHolder(got::add);
        Handler main = new Handler(getMainLooper());
        holder.deliver(Typeface.SERIF, main);
        idle();
        assertEquals(List.of(Typeface.SERIF), got);
        // With the callback cleared, the next delivery has no target; the test only requires that
        // nothing throws.
        holder.callback = null;
        holder.deliver(Typeface.SERIF, main);
        idle(); // dropped without an exception
    }

    @Test
    public void valueReachesConsumer() {
        List<Object> got = new ArrayList<>();
        new DispatchTask(1, (ValueConsumer) got::add, "v").run();
        assertEquals(List.of("v"), got);
    }

    @Test
    public void loaderDeliversOnlyCurrentNotAbandonedResult() {
        List<Runnable> jobs = new ArrayList<>();
        int[] loads = {0};
        // Each `start()` adds its task to `jobs` without running it, so the test controls the
        // order.
        DataLoader loader = new DataLoader(jobs::add) {
            @Override
            public Object load() {
                // Each load returns the next count, so a value of 2 shows that the second task's
                // result was delivered.
                return ++loads[0];
            }
        };
        loader.liveData = new MutableLiveData();
        loader.start();
        loader.start(); // cancels the first task; the second waits for it
        jobs.get(0).run();
        idle();
        // The first task ran after it was cancelled, so it posted nothing.
        assertNull(loader.liveData.getValue());
        jobs.get(1).run();
        idle();
        assertEquals(2, loader.liveData.getValue());
        loader.abandoned = true;
        // The loader is now abandoned, so the third task loads 3 but must not replace 2.
        loader.start();
        jobs.get(2).run();
        idle();
        assertEquals(2, loader.liveData.getValue());
        for (Runnable task : jobs) {
            // Every task ends in state 3, whether or not its result was delivered.
            assertEquals(3, ((LoadTask) task).state);
        }
    }

    @Test
    public void completesWithOutcomeOrSignal() {
        Completable byOutcome = new Completable();
        Completable bySignal = new Completable();
        Outcome outcome = new Outcome(1);
        Signal signal = new Signal(2);
        // The argument order differs by type: type 19 takes the outcome first, and type 20 takes
        // the completable first.
        new DispatchTask(19, outcome, byOutcome).run();
        new DispatchTask(20, bySignal, signal).run();
        assertSame(outcome, byOutcome.getResult());
        assertSame(signal, bySignal.getResult());
    }

    @Test
    public void limitedWorkerYieldsAfter16AndSurvivesThrowingTask() {
        List<Runnable> turns = new ArrayList<>();
        // Parallelism 1; each dispatched turn is recorded in `turns` and waits for the test to run
        // it.
        LimitedWorker worker = new LimitedWorker(new Dispatcher(turns::add), 1);
        List<Object> ran = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        // The failing task's exception reaches this handler as its message, so it lands in `ran`
        // in order.
        thread.setUncaughtExceptionHandler((t, e) -> ran.add(e.getMessage()));
        try {
            for (int i = 0; i < 20; i++) {
                int id = i;
                worker.execute(() -> {
                    ran.add(id);
                    if (id == 3) {
                        throw new IllegalStateException("boom");
                    }
                });
            }
            turns.get(0).run(); // 16 tasks, "boom" reported after task 3
            // The list reads 0, 1, 2, 3 and then "boom", so the message sits at index 4.
            assertEquals("boom", ran.get(4));
            // 16 task ids plus the message make 17.
            assertEquals(17, ran.size());
            assertEquals(List.of(turns.get(0), turns.get(0)), turns); // re-dispatched itself
            turns.get(1).run();
            // The last four tasks bring the total to 21.
            assertEquals(21, ran.size());
            // Once the queue was empty, the worker did not dispatch itself again.
            assertEquals(2, turns.size());
        } finally {
            // The old handler is restored even if an assertion fails, so other tests keep the
            // default behavior.
            thread.setUncaughtExceptionHandler(old);
        }
    }

    // Binds via Robolectric, then runs the queued type 22 and the sending it starts.
    private IpcConnection connect(boolean withService, IpcRequest... requests) {
        if (withService) {
            Messenger service = new Messenger(new Handler(getMainLooper(), m -> served.add(Message.obtain(m))));
            // Robolectric answers `bindService` for `p/p.S` with this binder. When `withService`
            // is false, nothing is registered here, and the test expects the binder to be null.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("p", "p.S"), service.getBinder());
        }
        IpcConnection c = new IpcConnection(new IpcConnection.Client(app, new Intent().setClassName("p", "p.S"), exec));
        for (IpcRequest r : requests) {
            c.send(r);
        }
        // The first idle delivers the bind callback; draining `now` runs the queued work; the
        // second idle hands the sent messages to the fake service.
        idle();
        while (!now.isEmpty()) {
            now.remove(0).run();
        }
        idle();
        return c;
    }

    @Test
    public void binderConnectsAndSendsNullBinderFails() {
        IpcRequest lost = new IpcRequest(8, Message.obtain());
        // With no service, the connection ends in state 3 and the queued request fails.
        assertEquals(3, connect(false, lost).state);
        assertTrue(lost.isCompletedExceptionally());
        assertEquals(2, connect(true, new IpcRequest(7, Message.obtain())).state);
        // The service sees the request's number in `arg1`.
        assertEquals(7, served.get(0).arg1);
    }

    @Test
    public void pendingRequestTimesOutAnsweredIsNoOp() throws Exception {
        IpcRequest pending = new IpcRequest(7, Message.obtain());
        IpcConnection c = connect(true, pending, new IpcRequest(9, Message.obtain()));
        Message reply = Message.obtain();
        reply.arg1 = 9;
        // The reply goes through `replyTo` on the second sent message, and `arg1` 9 matches it to
        // the second request.
        served.get(1).replyTo.send(reply);
        idle();
        later.get(1).run(); // time-out of the answered request
        assertFalse(pending.isDone());
        assertEquals(2, c.state);
        // The first scheduled time-out belongs to the unanswered request 7.
        later.get(0).run();
        assertTrue(pending.isCompletedExceptionally());
        assertTrue(assertThrows(ExecutionException.class, pending::get).getCause() instanceof RequestException);
        // The time-out also moves the connection to state 3.
        assertEquals(3, c.state);
    }

    private static Activity activity() {
        // `setup()` takes the activity through create, start and resume, so its content views are
        // attached.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MenuPresenter showMenu(Activity activity) {
        View menu = new View(activity);
        activity.setContentView(menu);
        ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a"));
        MenuPresenter presenter = new MenuPresenter(menu, new OverflowPopup(activity, menu, items, null));
        // True is returned when the open is posted; the popup itself appears only after `idle()`.
        assertTrue(presenter.showOverflowMenu());
        return presenter;
    }

    @Test
    public void overflowShownOnlyWhileAttached() {
        Activity activity = activity();
        MenuPresenter attached = showMenu(activity);
        idle();
        assertTrue(attached.overflowPopup.isShowing());
        // Once the posted open has run, the presenter clears its reference to it.
        assertNull(attached.postedOpenRunnable);
        MenuPresenter detached = showMenu(activity);
        ((ViewGroup) detached.menuView.getParent()).removeView(detached.menuView);
        idle();
        assertNull(detached.overflowPopup);
        assertNull(detached.postedOpenRunnable);
    }

    @Test
    public void typefaceAppliedOnlyWhileFontPending() {
        TextView text = new TextView(activity());
        ((Activity) text.getContext()).setContentView(text);
        TextHelper helper = new TextHelper(text);
        helper.onTypefaceReady(Typeface.SERIF);
        idle();
        // No font was pending, so the typeface is ignored.
        assertNotSame(Typeface.SERIF, text.getTypeface());
        // Marks a font as pending, so the next ready typeface is applied to the view and stored.
        helper.awaitFont();
        helper.onTypefaceReady(Typeface.MONOSPACE);
        idle();
        assertSame(Typeface.MONOSPACE, text.getTypeface());
        assertSame(Typeface.MONOSPACE, helper.fontTypeface);
    }

    @Test
    public void monitorStopUnregistersCallback() {
        NetworkMonitor monitor = new NetworkMonitor(app, () -> {});
        monitor.start();
        ShadowConnectivityManager cm = shadowOf(monitor.connectivityManager);
        // Starting the monitor registers exactly one network callback with the connectivity
        // service.
        assertEquals(1, cm.getNetworkCallbacks().size());
        monitor.stop();
        idle();
        assertTrue(cm.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void type27UnregistersReceiver() {
        // The monitor uses receivers only below API 24.
        NetworkReceiver receiver = new NetworkReceiver(() -> {});
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered directly, so the test does not depend on the API level the
        // monitor checks.
        app.registerReceiver(receiver, new IntentFilter(change.getAction()), Context.RECEIVER_NOT_EXPORTED);
        assertTrue(shadowOf(app).hasReceiverForIntent(change));
        // Type 27 unregisters the given receiver through the application context.
        new DispatchTask(27, receiver, new NetworkMonitor(app, () -> {})).run();
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }
}
