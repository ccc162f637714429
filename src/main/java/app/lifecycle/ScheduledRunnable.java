package app.lifecycle;

/**
 * A delayed job of the frontend: index 0 fetches trigger URIs, 2 updates the TCF data.
 */
public final class ScheduledRunnable extends DelayedTask {
    public final MeasurementFrontend frontend;
    public final int index;

    public ScheduledRunnable(MeasurementFrontend frontend, ScionHost host, int index) {
        super(host);
        this.frontend = frontend;
        this.index = index;
    }

    @Override
    public void execute() {
        // Any index other than 0 runs the TCF update, not only 2.
        if (index == 0) {
            frontend.fetchTriggerUris();
        } else {
            frontend.updateTcfData();
        }
    }
}
