/*
 * Lets a component assert it is on the worker thread; Scion installs its worker here.
 */
package app.lifecycle;

public interface Scheduler {
    void checkOnWorkerThread();
}
