/*
 * Implemented by Scion, whose checkAlive throws once its worker thread has stopped.
 */
package app.lifecycle;

public interface ScionHost {
    void checkAlive();

    Worker getWorker();
}
