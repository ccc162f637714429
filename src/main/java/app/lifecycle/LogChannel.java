/*
 * Writes messages to the Android log at one fixed priority under the tag "FA". The argument
 * helpers append values after a colon, so logWithArg(5, "n") logs "n: 5" and logWithArgs("n", 1,
 * 2) logs "n: 1, 2".
 */
package app.lifecycle;

import android.util.Log;

public final class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, "FA", message);
    }

    public void logWithArg(Object value, String message) {
        log(message + ": " + value);
    }

    public void logValue(Object value, String message) {
        logWithArg(value, message);
    }

    public void logWithArgs(String message, Object first, Object second) {
        log(message + ": " + first + ", " + second);
    }
}
