/*
 * Gives the runtime one LogChannel per level, plus separate developer-warning and internal-error
 * channels that reuse the WARN and ERROR priorities, and wraps strings as SafeValue for messages.
 */
package app.lifecycle;

import android.util.Log;

/**
 * The runtime's log, one channel a level, all under the tag "FA".
 */
public final class Logger {
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel devWarning = new LogChannel(Log.WARN);
    public final LogChannel internalError = new LogChannel(Log.ERROR);

    /**
     * A null string stays null instead of being wrapped.
     */
    public static SafeValue safeValue(String value) {
        return value == null ? null : new SafeValue(value);
    }
}
