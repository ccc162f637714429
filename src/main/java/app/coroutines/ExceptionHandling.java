/*
 * Reports an exception to the calling thread's uncaught-exception handler, as if that thread had
 * thrown it.
 */
package app.coroutines;

public final class ExceptionHandling {
    private ExceptionHandling() {}

    public static void handleException(Object context, Throwable e) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
    }
}
