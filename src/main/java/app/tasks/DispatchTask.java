/*
 * Packs a small integer selector and two object slots into one Runnable, so that many unrelated
 * deferred actions can be posted to executors, handlers and workers without a class per action.
 * The typed constructors each fix the selector and place their inputs in target and argument.
 * run() switches on the selector and casts both slots to the classes that branch expects, so a
 * mismatched pairing fails with ClassCastException only when the task runs. The largest branch
 * performs the one-time startup of a Scion on its worker thread, wiring identity, preferences,
 * consent and upload scheduling in a fixed order. Other branches deliver consent, session, trigger
 * URI, IPC, loader, menu and font results, and branch 21 reuses the same instance to drain a
 * worker's queue in batches.
 */
package app.tasks;

import app.lifecycle.AppIdResolver;
import app.lifecycle.AppIdentity;
import app.lifecycle.AppMetadata;
import app.lifecycle.AppReceiver;
import app.lifecycle.BaseComponent;
import app.lifecycle.Config;
import app.lifecycle.ConsentSettings;
import app.lifecycle.ConsentStateTracker;
import app.lifecycle.ConsentSyncTask;
import app.lifecycle.ConsentType;
import app.lifecycle.ConsentUploadTask;
import app.lifecycle.ConsentValue;
import app.lifecycle.DataRecord;
import app.lifecycle.DataStoreComponent;
import app.lifecycle.DelayedTask;
import app.lifecycle.DmaConsent;
import app.lifecycle.EventInterceptor;
import app.lifecycle.Flags;
import app.lifecycle.HealthMonitor;
import app.lifecycle.InitParams;
import app.lifecycle.InstallReferrerConnection;
import app.lifecycle.JobServiceCallback;
import app.lifecycle.LogChannel;
import app.lifecycle.Logger;
import app.lifecycle.LongPreference;
import app.lifecycle.MeasurementFrontend;
import app.lifecycle.MeasurementManager;
import app.lifecycle.MeasurementService;
import app.lifecycle.MeasurementUtils;
import app.lifecycle.ObjectHolder;
import app.lifecycle.PreInitComponent;
import app.lifecycle.PreferenceStore;
import app.lifecycle.SafeValue;
import app.lifecycle.ScheduledRunnable;
import app.lifecycle.Scion;
import app.lifecycle.ScionHost;
import app.lifecycle.ScreenInfo;
import app.lifecycle.ServiceClient;
import app.lifecycle.ServiceConnectionHandler;
import app.lifecycle.ServiceStub;
import app.lifecycle.SessionManager;
import app.lifecycle.StringPreference;
import app.lifecycle.TcfPreferenceListener;
import app.lifecycle.TriggerUri;
import app.lifecycle.UploadScheduler;
import app.lifecycle.Worker;

import app.channels.Signal;
import app.common.DataLoader;
import app.common.ValueHolder;
import app.common.util.PackageWrapper;
import app.common.util.PlatformUtils;
import app.common.util.ToStringHelper;
import app.compat.ReceiverCompat;
import app.concurrent.PendingResult;
import app.concurrent.util.FutureUtils;
import app.connection.ConnectionStatus;
import app.context.EmptyContext;
import app.coroutines.Completable;
import app.coroutines.ExceptionHandling;
import app.coroutines.Outcome;
import app.dispatch.LimitedWorker;
import app.errors.RequestException;
import app.fonts.FontCallbackHolder;
import app.handlers.CallbackHandler;
import app.loader.LoadTask;
import app.network.NetworkCallbackImpl;
import app.network.NetworkMonitor;
import app.network.NetworkReceiver;
import app.scheduling.Dispatcher;
import app.services.ConnectionTask;
import app.services.FontCallback;
import app.services.IpcConnection;
import app.services.IpcRequest;
import app.util.ThreadUtil;
import app.widget.MenuPresenter;
import app.widget.OverflowPopup;
import app.widget.TextHelper;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbq;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzdd;
import com.google.android.gms.internal.measurement.zzin;
import com.google.android.gms.internal.measurement.zzql;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 to 26 have explicit cases; every other value,
     * negatives included, reaches the default case, which unregisters a NetworkReceiver from the
     * NetworkMonitor's context. It also decides toString(), where only 17 gets a custom form.
     */
    public final int type;
    /**
     * Not final because branch 21 replaces it with each task taken from the LimitedWorker. After a
     * full batch, the instance is dispatched again still holding the task that was fetched but not
     * yet run.
     */
    public Object target;
    /**
     * Second payload slot. Which slot holds the owning object and which holds the data differs per
     * branch, so both must be read against the matching case in run().
     */
    public final Object argument;

    /**
     * General form for branches with no typed constructor. The caller must supply a type together
     * with the exact target and argument classes that case casts to.
     */
    public DispatchTask(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Sets the same three fields as the general form, but takes argument before target.
     */
    public DispatchTask(Object argument, Object target, int type, boolean swapped) {
        this.type = type;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Type 15. When run, the task is appended to the manager's pending list on the worker thread
     * and the list is processed at once.
     */
    public DispatchTask(ObjectHolder holder, MeasurementManager manager, Runnable task) {
        this.type = 15;
        this.target = manager;
        this.argument = task;
        Objects.requireNonNull(holder);
    }

    /**
     * Type 2. The host is kept for the thread check in run(), and the delayed task is kept as the
     * work to execute.
     */
    public DispatchTask(DelayedTask task, ScionHost host) {
        this.type = 2;
        this.target = host;
        Objects.requireNonNull(task);
        this.argument = task;
    }

    /**
     * Type 3. The zzbq service becomes target, and the connection supplies the Scion and the
     * package name used in run().
     */
    public DispatchTask(InstallReferrerConnection connection, zzbq service, InstallReferrerConnection other) {
        this.type = 3;
        this.target = service;
        Objects.requireNonNull(connection);
        this.argument = connection;
    }

    /**
     * Type 4. Runs the Scion's one-time startup with these init params; run() first checks that it
     * is on the Scion's worker thread.
     */
    public DispatchTask(Scion scion, InitParams params) {
        this.type = 4;
        this.target = params;
        Objects.requireNonNull(scion);
        this.argument = scion;
    }

    /**
     * Type 5. Applies or removes the data record through the stub's manager.
     */
    public DispatchTask(ServiceStub stub, DataRecord record) {
        this.type = 5;
        this.target = record;
        Objects.requireNonNull(stub);
        this.argument = stub;
    }

    /**
     * Type 8. Offers the DMA consent to the frontend, which stores it only if its source has
     * precedence over the stored one.
     */
    public DispatchTask(MeasurementFrontend frontend, DmaConsent consent) {
        this.type = 8;
        this.target = consent;
        Objects.requireNonNull(frontend);
        this.argument = frontend;
    }

    /**
     * Type 6. Answers the callback with the current session id, or with null.
     */
    public DispatchTask(MeasurementFrontend frontend, zzcu callback) {
        this.type = 6;
        this.target = callback;
        Objects.requireNonNull(frontend);
        this.argument = frontend;
    }

    /**
     * Type 7. Sets measurement enabled on the frontend to the given Boolean.
     */
    public DispatchTask(MeasurementFrontend frontend, Boolean enabled) {
        this.type = 7;
        this.target = enabled;
        Objects.requireNonNull(frontend);
        this.argument = frontend;
    }

    /**
     * Type 13. Forwards a service disconnect for this component name to the handler's client.
     */
    public DispatchTask(ServiceConnectionHandler handler, ComponentName name) {
        this.type = 13;
        this.target = name;
        Objects.requireNonNull(handler);
        this.argument = handler;
    }

    /**
     * Type 14. Handles a failed connection status for the handler's client, retrying after a delay
     * for one specific error code.
     */
    public DispatchTask(ServiceConnectionHandler handler, ConnectionStatus status) {
        this.type = 14;
        this.target = status;
        Objects.requireNonNull(handler);
        this.argument = handler;
    }

    /**
     * Type 12. Sends the screen, which may be null, to the client's bound service.
     */
    public DispatchTask(ServiceClient client, ScreenInfo screen) {
        this.type = 12;
        this.target = screen;
        Objects.requireNonNull(client);
        this.argument = client;
    }

    /**
     * Type 9. Installs the handler as the frontend's event interceptor.
     */
    public DispatchTask(AppMeasurementDynamiteService service, CallbackHandler interceptor) {
        this.type = 9;
        this.target = interceptor;
        Objects.requireNonNull(service);
        this.argument = service;
    }

    @Override
    public final void run() {
        // Each case casts target and argument to its own classes, so a task must be built with the
        // pairing of its case. Every case ends by returning or throwing, so none falls through to
        // the next.
        switch (this.type) {
            case 0:
                {
                    // Case 0 delivers the typeface to the holder's callback and does nothing when
                    // no callback is set.
                    FontCallback callback = ((FontCallbackHolder) this.target).callback;
                    if (callback != null) {
                        callback.onTypefaceReady((Typeface) this.argument);
                    }
                    return;
                }
            // Case 1 hands argument to the ValueConsumer held in target.
            case 1:
                ((ValueConsumer) this.target).accept(this.argument);
                return;
            case 2:
                {
                    ScionHost host = (ScionHost) this.target;
                    host.checkAlive();
                    // On the main thread the task re-posts itself to the host's worker and
                    // returns, so the delayed task itself executes only off the main thread.
                    if (ThreadUtil.isMainThread()) {
                        host.getWorker().post(this);
                    } else {
                        DelayedTask task = (DelayedTask) this.argument;
                        // A zero scheduledTime means nothing is pending. Clearing it before
                        // execute() makes a second run of this same task do nothing. Example: a
                        // time of 5000 is cleared to 0 and the task executes once; the next run
                        // sees 0 and skips.
                        boolean scheduled = task.scheduledTime != 0L;
                        task.scheduledTime = 0L;
                        if (scheduled) {
                            task.execute();
                        }
                    }
                    return;
                }
            case 3:
                {
                    // Case 3 checks the worker thread before building the request. A null reply,
                    // or any exception from zze, is logged as an error and does not escape the
                    // try.
                    InstallReferrerConnection connection = (InstallReferrerConnection) this.argument;
                    Scion scion = connection.holder.scion;
                    Worker worker = scion.worker;
                    Scion.requireComponent(worker);
                    worker.checkOnWorkerThread();
                    Bundle bundle = new Bundle();
                    // The request bundle carries only the package name, under the key
                    // "package_name".
                    bundle.putString("package_name", connection.packageName);
                    zzbq service = (zzbq) this.target;
                    try {
                        if (service.zze(bundle) == null) {
                            Logger log = scion.log;
                            Scion.requireComponent(log);
                            log.error.log("Install Referrer Service returned a null response");
                        }
                    } catch (Exception e) {
                        Logger log = scion.log;
                        Scion.requireComponent(log);
                        String message = e.getMessage();
                        log.error.logWithArg(message, "Exception occurred while retrieving the Install Referrer");
                    }
                    Scion.requireComponent(worker);
                    worker.checkOnWorkerThread();
                    throw new IllegalStateException("Unexpected call on client side");
                }
            case 4:
                {
                    // Case 4 first checks that it runs on the Scion's worker thread. Any component
                    // already marked initialized makes its step throw "Can't initialize twice",
                    // which aborts the rest of startup.
                    Scion scion = (Scion) this.argument;
                    Worker worker = scion.worker;
                    Scion.requireComponent(worker);
                    worker.checkOnWorkerThread();
                    Config config = scion.config;
                    // Four components are built, initialized and stored on the Scion in this
                    // order: pre-init, identity, data store and service client. Identity takes the
                    // dynamite version from the params, or 0 when the params are null.
                    PreInitComponent preInit = new PreInitComponent(scion);
                    preInit.initializeEarly();
                    scion.preInit = preInit;
                    InitParams initParams = (InitParams) this.target;
                    zzdd params = initParams.params;
                    long dynamiteVersion = params == null ? 0L : params.zza;
                    AppIdentity identity = new AppIdentity(scion, initParams.origin, dynamiteVersion);
                    identity.initialize();
                    scion.identity = identity;
                    DataStoreComponent dataStore = new DataStoreComponent(scion);
                    dataStore.initialize();
                    scion.dataStore = dataStore;
                    ServiceClient serviceClient = new ServiceClient(scion);
                    serviceClient.initialize();
                    scion.serviceClient = serviceClient;

                    // Utils draws its random id from SecureRandom. A zero draw is redrawn once,
                    // and a second zero is logged as a developer warning before the value is
                    // stored.
                    MeasurementUtils utils = scion.utils;
                    if (utils.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    utils.checkOnWorkerThread();
                    Random random = new SecureRandom();
                    long nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        nextLong = random.nextLong();
                        if (nextLong == 0L) {
                            Logger utilsLog = utils.scion.log;
                            Scion.requireComponent(utilsLog);
                            utilsLog.devWarning.log("Utils falling back to Random for random id");
                        }
                    }
                    utils.randomId.set(nextLong);
                    Scion utilsScion = utils.scion;
                    // Each component increments initializedCount once when it finishes. The total
                    // is compared with componentCount near the end of startup, and any mismatch is
                    // logged.
                    utilsScion.initializedCount.incrementAndGet();
                    utils.initialized = true;

                    PreferenceStore prefs = scion.prefs;
                    if (prefs.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    // Preferences open the private measurement preference file. has_been_opened is
                    // read with a default of false and then written as true, so hasBeenOpened is
                    // false for the whole first launch and true on later ones.
                    prefs.sharedPrefs = prefs.scion.context
                            .getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
                    prefs.hasBeenOpened = prefs.sharedPrefs.getBoolean("has_been_opened", false);
                    if (!prefs.hasBeenOpened) {
                        SharedPreferences.Editor edit = prefs.sharedPrefs.edit();
                        edit.putBoolean("has_been_opened", true);
                        edit.apply();
                    }
                    // The health monitor window comes from a flag and is clamped to zero when the
                    // flag is negative.
                    prefs.healthMonitor = new HealthMonitor(prefs, Math.max(0L, Flags.healthMonitorWindow.get(null).longValue()));
                    prefs.scion.initializedCount.incrementAndGet();
                    prefs.initialized = true;

                    // This block fills package, installer, version and app name on the identity
                    // created above. It throws if the identity is already marked initialized.
                    AppIdentity appIdentity = scion.identity;
                    if (appIdentity.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    Scion identityScion = appIdentity.scion;
                    Logger identityLog = identityScion.log;
                    Scion.requireComponent(identityLog);
                    Long sdkVersion = appIdentity.sdkVersion;
                    Long bundledDynamiteVersion = appIdentity.dynamiteVersion;
                    identityLog.verbose.logWithArgs("sdkVersion bundled with app, dynamiteVersion", sdkVersion, bundledDynamiteVersion);
                    Context context = identityScion.context;
                    String packageName = context.getPackageName();
                    PackageManager packageManager = context.getPackageManager();
                    Logger log = identityScion.log;
                    String installer = "unknown";
                    int versionCode;
                    String versionName;
                    String appName;
                    // Without a PackageManager every value falls back: versionCode is
                    // Integer.MIN_VALUE, versionName and appName are "Unknown", and installer is
                    // "unknown".
                    if (packageManager == null) {
                        Scion.requireComponent(log);
                        SafeValue safePackageName = Logger.safeValue(packageName);
                        log.error.logWithArg(safePackageName, "PackageManager is null, app identity information might be inaccurate. appId");
                        versionCode = Integer.MIN_VALUE;
                        versionName = "Unknown";
                        appName = "Unknown";
                    } else {
                        versionName = "Unknown";
                        try {
                            // If this call throws IllegalArgumentException, installer keeps
                            // "unknown" after the error is logged.
                            installer = packageManager.getInstallerPackageName(packageName);
                        } catch (IllegalArgumentException e) {
                            Scion.requireComponent(log);
                            SafeValue safePackageName = Logger.safeValue(packageName);
                            log.error.logWithArg(safePackageName, "Error retrieving app installer package name. appId");
                        }
                        // A null installer becomes "manual_install", and one specific installer
                        // package name is replaced by an empty string; any other name is kept.
                        // Example: null gives "manual_install", while "unknown", left by an
                        // exception, stays "unknown".
                        if (installer == null) {
                            installer = "manual_install";
                        } else if ("com.android.vending".equals(installer)) {
                            installer = "";
                        }
                        appName = "Unknown";
                        try {
                            // Missing package info, or a NameNotFoundException, gives versionCode
                            // Integer.MIN_VALUE with versionName and appName left as "Unknown". An
                            // empty application label gives appName "Unknown" but keeps the real
                            // version values.
                            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            if (packageInfo != null) {
                                CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                appName = !TextUtils.isEmpty(applicationLabel) ? applicationLabel.toString() : "Unknown";
                                versionName = packageInfo.versionName;
                                versionCode = packageInfo.versionCode;
                            } else {
                                versionCode = Integer.MIN_VALUE;
                                versionName = "Unknown";
                                appName = "Unknown";
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Scion.requireComponent(log);
                            SafeValue safePackageName = Logger.safeValue(packageName);
                            log.error.logWithArgs("Error retrieving package info. appId, appName", safePackageName, appName);
                            versionCode = Integer.MIN_VALUE;
                        }
                    }
                    appIdentity.packageName = packageName;
                    appIdentity.installerPackageName = installer;
                    appIdentity.versionName = versionName;
                    appIdentity.versionCode = versionCode;
                    appIdentity.appName = appName;
                    appIdentity.installTime = 0L;
                    // The state only chooses a log line here. Unlisted values, such as 2 or 5, log
                    // both a generic disabled message and an internal error. State 0 also enables
                    // the verbose log of the resolved app id below.
                    int state = identityScion.getState();
                    switch (state) {
                        case 0:
                            Scion.requireComponent(log);
                            log.verbose.log("App measurement collection enabled");
                            break;
                        case 1:
                            Scion.requireComponent(log);
                            log.info.log("App measurement deactivated via the manifest");
                            break;
                        case 4:
                            Scion.requireComponent(log);
                            log.info.log("App measurement disabled via the manifest");
                            break;
                        case 6:
                            Scion.requireComponent(log);
                            log.warning.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                            break;
                        case 7:
                            Scion.requireComponent(log);
                            log.info.log("App measurement disabled via the global data collection setting");
                            break;
                        case 8:
                            Scion.requireComponent(log);
                            log.info.log("App measurement disabled due to denied storage consent");
                            break;
                        case 3:
                            Scion.requireComponent(log);
                            log.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                            break;
                        default:
                            Scion.requireComponent(log);
                            log.info.log("App measurement disabled");
                            Scion.requireComponent(log);
                            log.internalError.log("Invalid scion state in identity");
                            break;
                    }
                    // googleAppId starts empty and stays empty when the resolver returns an empty
                    // value or throws IllegalStateException.
                    appIdentity.googleAppId = "";
                    try {
                        String resolvedAppId = AppIdResolver.resolve(context, identityScion.appIdOverride);
                        appIdentity.googleAppId = !TextUtils.isEmpty(resolvedAppId) ? resolvedAppId : "";
                        if (state == 0) {
                            Scion.requireComponent(log);
                            log.verbose.logWithArgs("App measurement enabled for app package, google app id", appIdentity.packageName, appIdentity.googleAppId);
                        }
                    } catch (IllegalStateException e) {
                        Scion.requireComponent(log);
                        SafeValue safePackageName = Logger.safeValue(packageName);
                        log.error.logWithArgs("Fetching Google App Id failed with exception. appId", safePackageName, e);
                    }
                    // safelistedEvents is cleared before the list is checked, so a rejected list
                    // leaves it null.
                    List<String> list = null;
                    appIdentity.safelistedEvents = null;
                    Config identityConfig = identityScion.config;
                    Preconditions.checkNotEmpty("analytics.safelisted_events");
                    // The safelist comes from a manifest metadata int that names a string-array
                    // resource. A missing metadata bundle or a missing key gives no list; a
                    // missing resource is logged and also gives no list.
                    BaseBundle metaData = identityConfig.getMetaData();
                    Scion configScion = identityConfig.scion;
                    Integer resourceId;
                    if (metaData == null) {
                        Logger configLog = configScion.log;
                        Scion.requireComponent(configLog);
                        configLog.error.log("Failed to load metadata: Metadata bundle is null");
                        resourceId = null;
                    } else if (metaData.containsKey("analytics.safelisted_events")) {
                        resourceId = metaData.getInt("analytics.safelisted_events");
                    } else {
                        resourceId = null;
                    }
                    if (resourceId != null) {
                        try {
                            String[] stringArray = configScion.context.getResources().getStringArray(resourceId);
                            if (stringArray != null) {
                                list = Arrays.asList(stringArray);
                            }
                        } catch (Resources.NotFoundException e) {
                            Logger configLog = configScion.log;
                            Scion.requireComponent(configLog);
                            configLog.error.logWithArg(e, "Failed to load string array from metadata: resource not found");
                        }
                    }
                    // The list is only kept when it is missing or every entry is a valid event name.
                    boolean keepList = true;
                    // An empty array is logged and ignored, so safelistedEvents stays null.
                    // Otherwise the loop stops at the first name that fails isValidName. Example:
                    // with three names where the second fails, the third is never checked and the
                    // whole list is dropped.
                    if (list != null) {
                        if (list.isEmpty()) {
                            Scion.requireComponent(log);
                            log.warning.log("Safelisted event list is empty. Ignoring");
                            keepList = false;
                        } else {
                            for (String eventName : list) {
                                MeasurementUtils identityUtils = identityScion.utils;
                                Scion.requireReady(identityUtils);
                                if (!identityUtils.isValidName("safelisted event", eventName)) {
                                    keepList = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (keepList) {
                        appIdentity.safelistedEvents = list;
                    }
                    if (packageManager != null) {
                        // instantAppFlag is 1 for an instant app and 0 otherwise. It is also 0
                        // whenever no PackageManager was found.
                        appIdentity.instantAppFlag = PlatformUtils.isInstantApp(context) ? 1 : 0;
                    } else {
                        appIdentity.instantAppFlag = 0;
                    }
                    appIdentity.scion.initializedCount.incrementAndGet();
                    appIdentity.initialized = true;

                    // After the general initialize(), the block fetches the system JobScheduler
                    // and counts the scheduler as initialized. It throws if the scheduler is
                    // already marked initialized.
                    UploadScheduler uploadScheduler = new UploadScheduler(scion);
                    uploadScheduler.initialize();
                    scion.uploadScheduler = uploadScheduler;
                    if (uploadScheduler.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    uploadScheduler.jobScheduler = (JobScheduler) uploadScheduler.scion.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    uploadScheduler.scion.initializedCount.incrementAndGet();
                    uploadScheduler.initialized = true;

                    Logger scionLog = scion.log;
                    Scion.requireComponent(scionLog);
                    config.getVersion();
                    Long version = 130000L;
                    LogChannel info = scionLog.info;
                    info.logWithArg(version, "App measurement initialized, version");
                    Scion.requireComponent(scionLog);
                    info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                    // The debug hint names the identity's package name for debug. When fast debug
                    // is already on for that package, the log instead explains how to turn it off.
                    String debugAppId = identity.getPackageNameForDebug();
                    if (utils.isFastDebugEnabled(debugAppId, config.debugAppId)) {
                        Scion.requireComponent(scionLog);
                        info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        Scion.requireComponent(scionLog);
                        info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                .concat(String.valueOf(debugAppId)));
                    }
                    Scion.requireComponent(scionLog);
                    LogChannel debug = scionLog.debug;
                    debug.log("Debug-level message logging enabled");
                    // A componentCount that differs from initializedCount is only logged as an
                    // error. Startup continues, and scion.initialized is still set.
                    int componentCount = scion.componentCount;
                    AtomicInteger initializedCount = scion.initializedCount;
                    int initializedNow = initializedCount.get();
                    LogChannel error = scionLog.error;
                    if (componentCount != initializedNow) {
                        Scion.requireComponent(scionLog);
                        error.logWithArgs("Not all components initialized", scion.componentCount, initializedCount.get());
                    }
                    scion.initialized = true;
                    Scion.requireComponent(worker);
                    worker.checkOnWorkerThread();
                    Scion.requireNonNull(scion.uploadScheduler);
                    zzin eligibility = scion.uploadScheduler.getUploadEligibility();
                    zzql.zza();
                    // Trigger support requires both the flag and a support level of exactly 1;
                    // eligibility requires CLIENT_UPLOAD_ELIGIBLE.
                    boolean triggerUrisEnabled = config.isFlagEnabled(null, Flags.triggerUrisEnabled);
                    boolean uploadEligible = eligibility == zzin.CLIENT_UPLOAD_ELIGIBLE;
                    boolean triggersSupported = false;
                    if (triggerUrisEnabled) {
                        utils.checkOnWorkerThread();
                        triggersSupported = utils.getTriggerSupportLevel() == 1L;
                    }
                    // Either condition registers an exported receiver for two broadcast actions.
                    // The delayed upload is scheduled only when upload is eligible, not when
                    // trigger support alone caused the registration.
                    if (triggersSupported || uploadEligible) {
                        utils.checkOnWorkerThread();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                        AppReceiver receiver = new AppReceiver(utilsScion);
                        ReceiverCompat.registerReceiver(utilsScion.context, receiver, filter, Context.RECEIVER_EXPORTED);
                        Logger receiverLog = utilsScion.log;
                        Scion.requireComponent(receiverLog);
                        receiverLog.debug.log("Registered app receiver");
                        if (uploadEligible) {
                            Scion.requireNonNull(scion.uploadScheduler);
                            scion.uploadScheduler.scheduleUpload(Flags.uploadDelay.get(null));
                        }
                    }

                    ConsentSettings storedConsent = prefs.getConsent();
                    ConsentValue adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                    ConsentValue analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                    ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                    ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                    MeasurementFrontend frontend = scion.frontend;
                    ConsentSettings manifestConsent;
                    // Manifest defaults apply only when at least one is set and hasPrecedence
                    // accepts source -10 over the stored consent_source, which is read as 100 when
                    // absent. Otherwise, with a non-empty GMP app id and a stored source of 0, 10,
                    // 30 or 40, the frontend gets an empty setting at source -10, passed with
                    // false instead of true.
                    if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                            && ConsentSettings.hasPrecedence(-10, prefs.getPrefs().getInt("consent_source", 100))) {
                        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_STORAGE, adStorage);
                        map.put(analyticsType, analyticsStorage);
                        manifestConsent = new ConsentSettings(map, -10);
                    } else if (!TextUtils.isEmpty(scion.getIdentity().getGmpAppId())) {
                        int source = storedConsent.source;
                        if (source == 0 || source == 30 || source == 10 || source == 40) {
                            Scion.requireInitialized(frontend);
                            frontend.setConsent(new ConsentSettings(-10), false);
                        }
                        manifestConsent = null;
                    } else {
                        manifestConsent = null;
                    }
                    // Applied manifest defaults also replace storedConsent, so applyStoredConsent
                    // receives them in place of the stored value.
                    if (manifestConsent != null) {
                        Scion.requireInitialized(frontend);
                        frontend.setConsent(manifestConsent, true);
                        storedConsent = manifestConsent;
                    }
                    Scion.requireInitialized(frontend);
                    frontend.applyStoredConsent(storedConsent);
                    prefs.checkOnWorkerThread();
                    // The stored DMA settings are parsed only for their source, which gates the
                    // DMA defaults below.
                    int dmaSource = DmaConsent.parse(prefs.getPrefs().getString("dma_consent_settings", null)).source;
                    ConsentValue adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                    LogChannel verbose = scionLog.verbose;
                    // The ad personalization default is only logged and is never applied.
                    if (adPersonalization != uninitialized) {
                        Scion.requireComponent(scionLog);
                        verbose.logWithArg(adPersonalization, "Default ad personalization consent from Manifest");
                    }
                    ConsentValue adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                    // The first matching rule wins. First, a manifest ad-user-data value is
                    // applied at source -10 if it has precedence. Else, with a GMP app id and a
                    // stored DMA source of 0 or 30, a DMA setting with null values is applied at
                    // -10. Else, without a GMP app id, the init-params consent bundle is applied
                    // at source 30, only if hasPrecedence allows it and at least one value is not
                    // UNINITIALIZED.
                    if (adUserData != uninitialized && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                        Scion.requireInitialized(frontend);
                        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_USER_DATA, adUserData);
                        frontend.setDmaConsent(new DmaConsent(map, -10, null, null), true);
                    } else if (!TextUtils.isEmpty(scion.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                        Scion.requireInitialized(frontend);
                        frontend.setDmaConsent(new DmaConsent((Boolean) null, -10, null, null), true);
                    } else if (TextUtils.isEmpty(scion.getIdentity().getGmpAppId())) {
                        zzdd initParamsData = initParams.params;
                        if (initParamsData != null) {
                            Bundle consentBundle = initParamsData.zzd;
                            if (consentBundle != null && ConsentSettings.hasPrecedence(30, dmaSource)) {
                                DmaConsent bundleConsent = DmaConsent.fromBundle(30, consentBundle);
                                Iterator<ConsentValue> iterator = bundleConsent.values.values().iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next() != uninitialized) {
                                        Scion.requireInitialized(frontend);
                                        frontend.setDmaConsent(bundleConsent, true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    Boolean tcfEnabled = config.getManifestBoolean("google_analytics_tcf_data_enabled");
                    Scion frontendScion = frontend.scion;
                    // A missing TCF manifest flag counts as enabled. The listener and its
                    // ScheduledRunnable are created once per frontend and reused on later
                    // registrations.
                    if (tcfEnabled == null || tcfEnabled) {
                        Scion.requireComponent(scionLog);
                        debug.log("TCF client enabled.");
                        Scion.requireInitialized(frontend);
                        frontend.checkOnWorkerThread();
                        Logger frontendLog = frontendScion.log;
                        Scion.requireComponent(frontendLog);
                        frontendLog.debug.log("Register tcfPrefChangeListener.");
                        if (frontend.tcfListener == null) {
                            frontend.tcfTask = new ScheduledRunnable(frontend, frontendScion, 2);
                            frontend.tcfListener = new TcfPreferenceListener(frontend);
                        }
                        PreferenceStore frontendPrefs = frontendScion.prefs;
                        Scion.requireReady(frontendPrefs);
                        frontendPrefs.getTcfPrefs().registerOnSharedPreferenceChangeListener(frontend.tcfListener);
                        Scion.requireInitialized(frontend);
                        frontend.updateTcfData();
                    }
                    LongPreference firstOpenTime = prefs.firstOpenTime;
                    long storedFirstOpen = firstOpenTime.get();
                    long startTime = scion.startTime;
                    // First open time is written only when none is stored, meaning the stored
                    // value is zero; the Scion's start time is used.
                    if (storedFirstOpen == 0L) {
                        Scion.requireComponent(scionLog);
                        verbose.logWithArg(startTime, "Persisting first open");
                        firstOpenTime.set(startTime);
                    }
                    Scion.requireInitialized(frontend);
                    ConsentStateTracker tracker = frontend.consentTracker;
                    if (tracker.isEnabled() && tracker.shouldClear()) {
                        PreferenceStore trackerPrefs = tracker.scion.prefs;
                        Scion.requireReady(trackerPrefs);
                        trackerPrefs.consentToken.set(null);
                    }
                    // When uploading is impossible and measurement is enabled, each missing
                    // prerequisite is logged before the summary error. The receiver and service
                    // checks are skipped for instant-app callers or when config skips them.
                    // Nothing is logged when measurement is disabled.
                    if (!scion.isUploadPossible()) {
                        if (scion.isMeasurementEnabled()) {
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                Scion.requireComponent(scionLog);
                                error.log("App is missing INTERNET permission");
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                Scion.requireComponent(scionLog);
                                error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context appContext = scion.context;
                            if (!PackageWrapper.of(appContext).isCallerInstantApp() && !config.skipsReceiverCheck()) {
                                if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                                    Scion.requireComponent(scionLog);
                                    error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!MeasurementUtils.isServiceEnabled(appContext)) {
                                    Scion.requireComponent(scionLog);
                                    error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            Scion.requireComponent(scionLog);
                            error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        // Without a GMP app id, the comparison and persistence of the id are
                        // skipped, but the app instance id and remote config rollouts are still
                        // handled.
                        boolean noGmpAppId = TextUtils.isEmpty(scion.getIdentity().getGmpAppId());
                        StringPreference appInstanceId = prefs.appInstanceId;
                        if (!noGmpAppId) {
                            String gmpAppId = scion.getIdentity().getGmpAppId();
                            prefs.checkOnWorkerThread();
                            String storedGmpAppId = prefs.getPrefs().getString("gmp_app_id", null);
                            boolean gmpAppIdEmpty = TextUtils.isEmpty(gmpAppId);
                            boolean storedGmpAppIdEmpty = TextUtils.isEmpty(storedGmpAppId);
                            // A change between two non-empty ids wipes the whole preference file
                            // but restores measurement_enabled if it was present. It also resets
                            // the data manager and the service connection, re-persists first open
                            // time as the start time, and clears the cached app instance id.
                            // Example: stored "a" with current "b" wipes; with no stored id, "b"
                            // is just recorded.
                            if (!gmpAppIdEmpty && !storedGmpAppIdEmpty) {
                                Preconditions.checkNotEmpty(gmpAppId);
                                if (!gmpAppId.equals(storedGmpAppId)) {
                                    Scion.requireComponent(scionLog);
                                    info.log("Rechecking which service to use due to a GMP App Id change");
                                    prefs.checkOnWorkerThread();
                                    Boolean measurementEnabled;
                                    if (prefs.getPrefs().contains("measurement_enabled")) {
                                        measurementEnabled = prefs.getPrefs().getBoolean("measurement_enabled", true);
                                    } else {
                                        measurementEnabled = null;
                                    }
                                    SharedPreferences.Editor clearEditor = prefs.getPrefs().edit();
                                    clearEditor.clear();
                                    clearEditor.apply();
                                    if (measurementEnabled != null) {
                                        prefs.checkOnWorkerThread();
                                        SharedPreferences.Editor enabledEditor = prefs.getPrefs().edit();
                                        enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                                        enabledEditor.apply();
                                    }
                                    scion.getDataManager().reset();
                                    scion.serviceClient.resetConnection();
                                    scion.serviceClient.disconnect();
                                    firstOpenTime.set(startTime);
                                    appInstanceId.set(null);
                                }
                            }
                            // The current id is written on every launch, so the next launch has a
                            // value to compare against.
                            String currentGmpAppId = scion.getIdentity().getGmpAppId();
                            prefs.checkOnWorkerThread();
                            SharedPreferences.Editor idEditor = prefs.getPrefs().edit();
                            idEditor.putString("gmp_app_id", currentGmpAppId);
                            idEditor.apply();
                        }
                        // The cached app instance id is dropped unless analytics storage is
                        // granted. The frontend receives whatever remains, which may be null.
                        if (!prefs.getConsent().isGranted(analyticsType)) {
                            appInstanceId.set(null);
                        }
                        Scion.requireInitialized(frontend);
                        String cachedAppInstanceId = appInstanceId.get();
                        frontend.appInstanceId.set(cachedAppInstanceId);
                        try {
                            // Loading the class by name only tests whether it is present. When it
                            // is absent, stored rollouts are cleared with a developer warning.
                            utilsScion.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            StringPreference rollouts = prefs.remoteRollouts;
                            if (!TextUtils.isEmpty(rollouts.get())) {
                                Scion.requireComponent(scionLog);
                                scionLog.devWarning.log("Remote config removed with active feature rollouts");
                                rollouts.set(null);
                            }
                        }
                        if (!TextUtils.isEmpty(scion.getIdentity().getGmpAppId())) {
                            boolean measurementEnabled = scion.isMeasurementEnabled();
                            SharedPreferences sharedPrefs = prefs.sharedPrefs;
                            // Deferred collection is recorded as the opposite of measurement
                            // enabled, but only when neither the preferences nor the config
                            // already hold a value.
                            if ((sharedPrefs == null || !sharedPrefs.contains("deferred_analytics_collection")) && !config.isDeferredCollectionSet()) {
                                prefs.setDeferredCollection(!measurementEnabled);
                            }
                            if (measurementEnabled) {
                                Scion.requireInitialized(frontend);
                                frontend.onCollectionEnabled();
                            }
                            SessionManager sessionManager = scion.sessionManager;
                            Scion.requireInitialized(sessionManager);
                            sessionManager.sessionTimer.start();
                            // The service client is asked for the app instance id with an empty
                            // AtomicReference, then given the saved parameters read from
                            // preferences.
                            scion.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                            scion.getServiceClient().restoreParams(prefs.savedParams.read());
                        }
                    }
                    zzql.zza();
                    // Fetch scheduling repeats the same flag and support-level test used earlier
                    // for the receiver.
                    if (config.isFlagEnabled(null, Flags.triggerUrisEnabled)) {
                        utils.checkOnWorkerThread();
                        if (utils.getTriggerSupportLevel() == 1L) {
                            // Delay trigger URI fetching until some time after boot, with jitter.
                            long fetchAt = Flags.triggerFetchDelaySeconds.get(null).intValue() * 1000L + new Random().nextInt(5000);
                            // The time is counted from boot: the flag in seconds times 1000, plus
                            // 0 to 4999 ms of jitter, minus elapsed time since boot, floored at
                            // 500. Example: a flag of 30 with jitter 2000 gives 32000; at 10000 ms
                            // since boot the delay is 22000 and is logged, while at 100000 ms it
                            // is 500 and is not logged.
                            long delay = Math.max(500L, fetchAt - SystemClock.elapsedRealtime());
                            if (delay > 500L) {
                                Scion.requireComponent(scionLog);
                                verbose.logWithArg(delay, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                            }
                            Scion.requireInitialized(frontend);
                            frontend.checkOnWorkerThread();
                            // The fetch task is created once and rescheduled on later calls.
                            if (frontend.triggerFetchTask == null) {
                                frontend.triggerFetchTask = new ScheduledRunnable(frontend, frontendScion, 0);
                            }
                            frontend.triggerFetchTask.schedule(delay);
                        }
                    }
                    // startupComplete is set last, so it is true only after every earlier step of
                    // this branch has finished without throwing.
                    prefs.startupComplete.set(true);
                    return;
                }
            case 5:
                {
                    // The record's appId must be non-empty. A null value removes the record and a
                    // non-null value applies it; nothing happens when no metadata exists for that
                    // app id.
                    ServiceStub stub = (ServiceStub) this.argument;
                    stub.manager.checkReady();
                    DataRecord record = (DataRecord) this.target;
                    Object value = record.value.get();
                    MeasurementManager manager = stub.manager;
                    if (value == null) {
                        String appId = record.appId;
                        Preconditions.checkNotEmpty(appId);
                        AppMetadata metadata = manager.getAppMetadata(appId);
                        if (metadata != null) {
                            manager.removeRecord(record, metadata);
                        }
                    } else {
                        String appId = record.appId;
                        Preconditions.checkNotEmpty(appId);
                        AppMetadata metadata = manager.getAppMetadata(appId);
                        if (metadata != null) {
                            manager.applyRecord(record, metadata);
                        }
                    }
                    return;
                }
            case 6:
                {
                    // A session id is returned only when analytics storage is granted, the session
                    // has not expired at the current wall-clock time, and the stored id is
                    // non-zero. In every other case the callback's zzb receives null, and a
                    // RemoteException is logged. A non-null id goes through utils.sendLong.
                    BaseComponent component = (MeasurementFrontend) this.argument;
                    SessionManager sessionManager = component.scion.sessionManager;
                    Scion.requireInitialized(sessionManager);
                    Scion sessionScion = sessionManager.scion;
                    PreferenceStore prefs = sessionScion.prefs;
                    Scion.requireReady(prefs);
                    Long sessionId;
                    if (!prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        Logger log = sessionScion.log;
                        Scion.requireComponent(log);
                        log.warning.log("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    } else {
                        PreferenceStore sessionPrefs = sessionScion.prefs;
                        Scion.requireReady(sessionPrefs);
                        if (!sessionPrefs.isSessionExpired(System.currentTimeMillis())) {
                            LongPreference storedSessionId = sessionPrefs.sessionId;
                            if (storedSessionId.get() != 0L) {
                                sessionId = storedSessionId.get();
                            } else {
                                sessionId = null;
                            }
                        } else {
                            sessionId = null;
                        }
                    }
                    Scion scion = component.scion;
                    zzcu callback = (zzcu) this.target;
                    if (sessionId != null) {
                        MeasurementUtils utils = scion.utils;
                        Scion.requireReady(utils);
                        utils.sendLong(callback, sessionId);
                    } else {
                        try {
                            callback.zzb(null);
                        } catch (RemoteException e) {
                            Logger log = scion.log;
                            Scion.requireComponent(log);
                            log.error.logWithArg(e, "getSessionId failed with exception");
                        }
                    }
                    return;
                }
            case 7:
                ((MeasurementFrontend) this.argument).setMeasurementEnabled((Boolean) this.target, true);
                return;
            case 8:
                {
                    // The proposal is stored only when hasPrecedence accepts its source over the
                    // stored source. It then reaches the service as a ConsentUploadTask when that
                    // is supported; otherwise it goes as a ConsentSyncTask with fresh app
                    // metadata, and only if the client can send to the service. A lower-precedence
                    // proposal is logged with its source and discarded.
                    BaseComponent component = (MeasurementFrontend) this.argument;
                    Scion scion = component.scion;
                    PreferenceStore prefs = scion.prefs;
                    Scion.requireReady(prefs);
                    prefs.checkOnWorkerThread();
                    DmaConsent stored = DmaConsent.parse(prefs.getPrefs().getString("dma_consent_settings", null));
                    DmaConsent proposed = (DmaConsent) this.target;
                    int storedSource = stored.source;
                    int proposedSource = proposed.source;
                    boolean hasPrecedence = ConsentSettings.hasPrecedence(proposedSource, storedSource);
                    Logger log = scion.log;
                    if (hasPrecedence) {
                        SharedPreferences.Editor edit = prefs.getPrefs().edit();
                        edit.putString("dma_consent_settings", proposed.serialized);
                        edit.apply();
                        Scion.requireComponent(log);
                        log.verbose.logWithArg(proposed, "Setting DMA consent(FE)");
                        Scion componentScion = component.scion;
                        if (componentScion.getServiceClient().supportsConsentUpload()) {
                            ServiceClient client = componentScion.getServiceClient();
                            client.checkOnWorkerThread();
                            client.checkInitialized();
                            client.runOnService(new ConsentUploadTask(client, 1));
                        } else {
                            ServiceClient client = componentScion.getServiceClient();
                            client.checkOnWorkerThread();
                            client.checkInitialized();
                            if (client.canSendToService()) {
                                AppMetadata metadata = client.buildAppMetadata(false);
                                client.runOnService(new ConsentSyncTask(client, metadata));
                            }
                        }
                    } else {
                        Scion.requireComponent(log);
                        log.info.logWithArg(proposedSource, "Lower precedence consent source ignored, proposed source");
                    }
                    return;
                }
            case 9:
                {
                    // Setting the same interceptor again is allowed. A different interceptor can
                    // replace only a null one; otherwise checkState throws, and passing null while
                    // one is set throws too.
                    MeasurementFrontend frontend = ((AppMeasurementDynamiteService) this.argument).a.frontend;
                    Scion.requireInitialized(frontend);
                    CallbackHandler interceptor = (CallbackHandler) this.target;
                    frontend.checkOnWorkerThread();
                    frontend.checkInitialized();
                    EventInterceptor current = frontend.eventInterceptor;
                    if (interceptor != current) {
                        Preconditions.checkState(current == null, "EventInterceptor already set.");
                    }
                    frontend.eventInterceptor = interceptor;
                    return;
                }
            case 10:
                {
                    // Trigger URIs are handled only on Android R or later. A URI is queued unless
                    // its source has a stored timestamp at or after the URI's. Example: a stored
                    // 500 for source 2 skips a URI stamped 500 and queues one stamped 501.
                    // registerNextTriggerUri runs even when nothing was queued.
                    MeasurementFrontend frontend = (MeasurementFrontend) this.target;
                    frontend.checkOnWorkerThread();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        PreferenceStore prefs = frontend.scion.prefs;
                        Scion.requireReady(prefs);
                        SparseArray<Long> timestamps = prefs.getTriggerTimestamps();
                        for (TriggerUri triggerUri : (List<TriggerUri>) this.argument) {
                            int source = triggerUri.source;
                            if (timestamps.contains(source) && timestamps.get(source) >= triggerUri.timestamp) {
                                continue;
                            }
                            frontend.getPendingTriggerUris().add(triggerUri);
                        }
                        frontend.registerNextTriggerUri();
                    }
                    return;
                }
            case 11:
                {
                    // The tag is always stored, but attribution is refreshed only when a non-null
                    // previous tag differs from the new one. Example: null to "x" stores without a
                    // refresh; "x" to "y" and "x" to null both refresh; "x" to "x" does not.
                    Scion scion = ((MeasurementFrontend) this.target).scion;
                    AppIdentity identity = scion.getIdentity();
                    String current = identity.attributionTag;
                    String tag = (String) this.argument;
                    boolean changed = current != null && !current.equals(tag);
                    identity.attributionTag = tag;
                    if (changed) {
                        scion.getIdentity().refreshAttribution();
                    }
                    return;
                }
            case 12:
                {
                    // With no bound service, only an error is logged. A null screen is sent as a
                    // null name and class with id 0. onScreenSent runs only after a send that did
                    // not throw.
                    ServiceClient client = (ServiceClient) this.argument;
                    MeasurementService service = client.service;
                    Scion scion = client.scion;
                    if (service == null) {
                        Logger log = scion.log;
                        Scion.requireComponent(log);
                        log.error.log("Failed to send current screen to service");
                    } else {
                        try {
                            ScreenInfo screen = (ScreenInfo) this.target;
                            if (screen == null) {
                                service.setCurrentScreen(null, null, 0L, scion.context.getPackageName());
                            } else {
                                long screenId = screen.screenId;
                                service.setCurrentScreen(screen.screenName, screen.screenClass, screenId, scion.context.getPackageName());
                            }
                            client.onScreenSent();
                        } catch (RemoteException e) {
                            Logger log = client.scion.log;
                            Scion.requireComponent(log);
                            log.error.logWithArg(e, "Failed to send current screen to the service");
                        }
                    }
                    return;
                }
            // Case 13 lets the client handle the disconnect for the stored component name.
            case 13:
                ((ServiceConnectionHandler) this.argument).client.onServiceDisconnected((ComponentName) this.target);
                return;
            case 14:
                {
                    // The service reference is cleared first, in both paths. Error code 7777
                    // schedules an IndexedTask built from this task after the reconnect-delay
                    // flag, in milliseconds, on a single-thread executor that is created on first
                    // need and then reused. Any other code goes to onConnectionFailed.
                    ServiceClient client = ((ServiceConnectionHandler) this.argument).client;
                    client.service = null;
                    if (((ConnectionStatus) this.target).errorCode == 7777) {
                        if (client.reconnectExecutor == null) {
                            client.reconnectExecutor = Executors.newScheduledThreadPool(1);
                        }
                        client.reconnectExecutor.schedule(new IndexedTask(this, 3), Flags.reconnectDelay.get(null).longValue(), TimeUnit.MILLISECONDS);
                    } else {
                        client.onConnectionFailed();
                    }
                    return;
                }
            case 15:
                {
                    // The pending list is created lazily on the worker thread, and
                    // processPendingTasks runs right after each addition.
                    MeasurementManager manager = (MeasurementManager) this.target;
                    manager.checkReady();
                    manager.getWorker().checkOnWorkerThread();
                    if (manager.pendingTasks == null) {
                        manager.pendingTasks = new ArrayList<>();
                    }
                    manager.pendingTasks.add((Runnable) this.argument);
                    manager.processPendingTasks();
                    return;
                }
            case 16:
                {
                    // Logs under the tag "FA", then finishes the job for these parameters through
                    // the holder's JobServiceCallback.
                    ObjectHolder holder = (ObjectHolder) this.target;
                    Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
                    ((JobServiceCallback) holder.value).finishJob((JobParameters) this.argument);
                    return;
                }
            case 17:
                {
                    // getDone reads the finished future. An ExecutionException reports its cause
                    // to onFailure, and runtime exceptions or errors are reported as they are;
                    // both end the branch. On success the active flag is cleared, backoff resets
                    // to 1, the URI is logged and the next registration starts.
                    CallbackHandler handler = (CallbackHandler) this.argument;
                    PendingResult future = (PendingResult) this.target;
                    try {
                        FutureUtils.getDone(future);
                    } catch (ExecutionException e) {
                        handler.onFailure(e.getCause());
                        return;
                    } catch (RuntimeException | Error e) {
                        handler.onFailure(e);
                        return;
                    }
                    MeasurementFrontend frontend = (MeasurementFrontend) handler.owner;
                    frontend.checkOnWorkerThread();
                    handler.checkState();
                    frontend.triggerRegistrationActive = false;
                    frontend.triggerBackoff = 1;
                    Logger log = frontend.scion.log;
                    Scion.requireComponent(log);
                    TriggerUri triggerUri = handler.payload;
                    log.debug.logWithArg(triggerUri.uri, "Successfully registered trigger URI");
                    frontend.registerNextTriggerUri();
                    return;
                }
            case 18:
                {
                    // A result is delivered only when this task is still the loader's current task
                    // and the loader is not abandoned. Then currentTask is cleared and the result
                    // goes to the LiveData, with setValue on the main looper and postValue from
                    // any other thread. A cancelled or superseded task that is the loader's
                    // cancellingTask clears it and starts the pending task.
                    LoadTask task = (LoadTask) this.argument;
                    Object result = this.target;
                    if (task.cancelled.get()) {
                        DataLoader loader = task.loader;
                        if (loader.cancellingTask == task) {
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } else {
                        DataLoader loader = task.loader;
                        if (loader.currentTask != task) {
                            if (loader.cancellingTask == task) {
                                loader.cancellingTask = null;
                                loader.executePendingTask();
                            }
                        } else if (!loader.abandoned) {
                            loader.currentTask = null;
                            MutableLiveData liveData = loader.liveData;
                            if (liveData != null) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    liveData.setValue(result);
                                } else {
                                    liveData.postValue(result);
                                }
                            }
                        }
                    }
                    // The state is set to 3 on every path, whether the result was delivered or
                    // dropped.
                    task.state = 3;
                    return;
                }
            // Cases 19 and 20 both complete a Completable but with opposite slot order: case 19
            // takes the Completable from argument and an Outcome from target, case 20 the
            // Completable from target and a Signal from argument.
            case 19:
                ((Completable) this.argument).complete((Outcome) this.target);
                return;
            case 20:
                ((Completable) this.target).completeWith((Signal) this.argument);
                return;
            case 21:
                {
                    // Runs up to 16 queued tasks before handing the worker back to the dispatcher.
                    int count = 0;
                    LimitedWorker worker;
                    do {
                        try {
                            ((Runnable) this.target).run();
                        } catch (Throwable e) {
                            // A Throwable from one task goes to the handler with an empty context,
                            // so a failing task does not end the batch.
                            ExceptionHandling.handleException(EmptyContext.INSTANCE, e);
                        }
                        worker = (LimitedWorker) this.argument;
                        Runnable next = worker.nextTask();
                        if (next == null) {
                            return;
                        }
                        this.target = next;
                    } while (++count < 16);
                    Dispatcher dispatcher = worker.dispatcher;
                    dispatcher.dispatch(worker, this);
                    return;
                }
            case 22:
                {
                    // Runs under the connection's lock. A null binder, or a RemoteException while
                    // wrapping it, fails the connection with code 0; otherwise the state becomes 2
                    // and a ConnectionTask is queued on the client's executor.
                    IpcConnection connection = (IpcConnection) this.target;
                    IBinder binder = (IBinder) this.argument;
                    synchronized (connection) {
                        if (binder != null) {
                            try {
                                connection.messenger = new CallbackHandler(binder);
                            } catch (RemoteException e) {
                                connection.fail(0, e.getMessage());
                                return;
                            }
                            connection.state = 2;
                            connection.client.executor.execute(new ConnectionTask(connection, 0));
                            return;
                        }
                        connection.fail(0, "Null service connection");
                    }
                    return;
                }
            case 23:
                {
                    // A timeout acts only while the request id is still pending, so a request
                    // already answered and removed is left alone. Otherwise the request is removed
                    // and failed with a RequestException, and releaseIfIdle is called, all under
                    // the connection's lock.
                    IpcConnection connection = (IpcConnection) this.target;
                    int requestId = ((IpcRequest) this.argument).requestId;
                    synchronized (connection) {
                        IpcRequest request = connection.pendingRequests.get(requestId);
                        if (request != null) {
                            Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                            connection.pendingRequests.remove(requestId);
                            request.fail(new RequestException("Timed out waiting for response", null));
                            connection.releaseIfIdle();
                        }
                    }
                    return;
                }
            case 24:
                {
                    // The popup is shown only while the menu view is attached to a window. A
                    // successful tryShow records the popup. If it fails, show is called only when
                    // an anchor view exists, and only then is the popup recorded.
                    // postedOpenRunnable is cleared on every path.
                    MenuPresenter presenter = (MenuPresenter) this.argument;
                    View menuView = presenter.menuView;
                    if (menuView != null && menuView.getWindowToken() != null) {
                        OverflowPopup popup = (OverflowPopup) this.target;
                        if (!popup.tryShow()) {
                            if (popup.anchorView != null) {
                                popup.show(0, 0, false, false);
                                presenter.overflowPopup = popup;
                            }
                        } else {
                            presenter.overflowPopup = popup;
                        }
                    }
                    presenter.postedOpenRunnable = null;
                    return;
                }
            case 25:
                {
                    // The helper is held weakly, so a collected helper ends the task. The typeface
                    // is applied to the text view and remembered only while an async font is still
                    // pending.
                    TextHelper helper = (TextHelper) ((WeakReference) this.target).get();
                    if (helper == null) {
                        return;
                    }
                    if (helper.asyncFontPending) {
                        TextView textView = helper.textView;
                        Typeface typeface = (Typeface) this.argument;
                        textView.setTypeface(typeface);
                        helper.fontTypeface = typeface;
                    }
                    return;
                }
            // Case 26 unregisters the network callback. The default case instead unregisters the
            // broadcast receiver from the monitor's context.
            case 26:
                ((NetworkMonitor) this.argument).connectivityManager.unregisterNetworkCallback((NetworkCallbackImpl) this.target);
                return;
            default:
                ((NetworkMonitor) this.argument).context.unregisterReceiver((NetworkReceiver) this.target);
                return;
        }
    }

    @Override
    public String toString() {
        // Only type 17 gets a custom string: a new ValueHolder holding argument is linked at the
        // tail of the helper's chain before rendering. Other types fall back to Object.toString().
        if (this.type == 17) {
            ToStringHelper helper = PlatformUtils.toStringHelper(this);
            ValueHolder holder = new ValueHolder(6);
            helper.tail.next = holder;
            helper.tail = holder;
            holder.value = this.argument;
            return helper.toString();
        }
        return super.toString();
    }
}
