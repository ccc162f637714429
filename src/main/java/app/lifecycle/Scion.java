/*
 * Builds the measurement runtime in a fixed order: worker, logger, config, preferences, utilities,
 * frontend and session controller. Each is also assigned to the matching AppContext field, and the
 * start-up DispatchTask is posted last. Identity, data store and service client are fields that
 * start-up fills later, and their getters pass them through requireInitialized first. getState
 * folds manifest flags, stored consent and the stored enabled flag into one code, and both
 * isEnabled and isMeasurementEnabled reduce to that code being 0.
 */
package app.lifecycle;

import android.content.Context;

import app.common.util.PackageWrapper;
import app.tasks.DispatchTask;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The measurement runtime. Creating one builds its components and posts the one-time start-up
 * task to its worker.
 */
public final class Scion extends AppContext implements ScionHost {
    public final Context context;
    public final String appIdOverride;
    public final long startTime;
    public int componentCount;
    public final AtomicInteger initializedCount = new AtomicInteger();
    public boolean initialized;

    public final Worker worker;
    public final Logger log;
    public final PreferenceStore prefs;
    public final MeasurementUtils utils;
    public final MeasurementFrontend frontend;
    public final SessionController sessionManager;
    public PreInitComponent preInit;
    public AppIdentity identity;
    public DataStoreComponent dataStore;
    public ServiceClient serviceClient;
    public UploadScheduler uploadScheduler;

    public Scion(Context context, InitParams params) {
        this.context = context;
        this.appIdOverride = params.appId;
        this.clock = Clock.systemUTC();
        this.startTime = System.currentTimeMillis();
        this.worker = new Worker();
        this.scheduler = worker;
        this.log = new Logger();
        this.logger = log;
        this.config = new Config(this);
        this.prefs = new PreferenceStore(this);
        this.persistedState = prefs;
        this.utils = new MeasurementUtils(this);
        this.frontend = new MeasurementFrontend(this);
        this.triggerRegistrar = frontend;
        this.sessionManager = new SessionController(this);
        // Posted after every assignment above, so the start-up task on the worker sees a fully
        // built runtime.
        worker.post(new DispatchTask(this, params));
    }

    public AppIdentity getIdentity() {
        requireInitialized(identity);
        return identity;
    }

    public ServiceClient getServiceClient() {
        requireInitialized(serviceClient);
        return serviceClient;
    }

    public DataStoreComponent getDataManager() {
        requireInitialized(dataStore);
        return dataStore;
    }

    // 0 means collection is enabled; any other state names what disabled it.
    public int getState() {
        worker.checkOnWorkerThread();
        // The checks run in priority order. Manifest deactivation wins over everything, then
        // missing analytics storage consent, then the stored flag, then the manifest flags. For
        // example, with consent granted, no stored flag and google_analytics_collection_enabled
        // set to false, the result is 4.
        if (Boolean.TRUE.equals(config.getManifestBoolean("google_analytics_deactivated"))) {
            return 1;
        }
        if (!prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            return 8;
        }
        Boolean enabled = prefs.getMeasurementEnabled();
        if (enabled != null) {
            // An explicit stored choice overrides both manifest collection flags below.
            return enabled ? 0 : 3;
        }
        Boolean manifestEnabled = config.getManifestBoolean("google_analytics_collection_enabled");
        if (manifestEnabled != null) {
            return manifestEnabled ? 0 : 4;
        }
        // Only an explicit false disables collection here; an absent value falls through to 0.
        if (Boolean.FALSE.equals(config.getManifestBoolean("google_analytics_data_collection_default_enabled"))) {
            return 7;
        }
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return getState() == 0;
    }

    public boolean isMeasurementEnabled() {
        return isEnabled();
    }

    public boolean isUploadPossible() {
        worker.checkOnWorkerThread();
        // Both network permissions are always required. The receiver and service checks are
        // skipped for an instant app, or when config says to skip them.
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageWrapper.of(context).isCallerInstantApp() || config.skipsReceiverCheck()
                        || (MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context)));
    }

    @Override
    public void checkAlive() {
        if (!worker.isAlive()) {
            throw new IllegalStateException("Worker thread is not running");
        }
    }

    @Override
    public Worker getWorker() {
        return worker;
    }

    /**
     * The four require helpers are aliases: two forward to ensureReady and two forward to
     * ensureComponentReady.
     */
    public static void requireComponent(Object component) {
        ensureReady(component);
    }

    public static void requireNonNull(Object component) {
        ensureReady(component);
    }

    public static void requireReady(Task component) {
        ensureComponentReady(component);
    }

    public static void requireInitialized(Task component) {
        ensureComponentReady(component);
    }
}
