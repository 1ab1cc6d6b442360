/*
 * Static methods map each log level onto the matching android.util.Log call, and several
 * differently named methods per level end in the same call. The format variants pass their
 * arguments through format, which falls back to the raw pattern, and take the cause from causeOf
 * unless it is given explicitly. The Sink instance adds a level check that reads the Logger tag
 * only.
 */
package app.broadcast.actions;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The project's one logging facade over logcat, for every caller in the tree. The format methods
 * take String.format patterns; a Throwable given as the last argument is logged as the cause.
 */
public final class Logger {
    /**
     * Used by the tagless logError and by Sink.isLoggable, so that level check reads this tag's
     * setting and not the caller's.
     */
    private static final String TAG = "Logger";

    /** The instance form, for callers that check the level before building a message. */
    public static final Sink logger = new Sink();

    public static final class Sink {
        public boolean isLoggable(int level) {
            // The tag given to warn or logException plays no part here; only the Logger tag's
            // level is checked.
            return Log.isLoggable(TAG, level);
        }

        public void warn(String tag, String msg, Throwable t) {
            Log.w(tag, msg, t);
        }

        public void logException(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }

    private Logger() {
    }

    private static String format(String fmt, Object[] args) {
        // With no arguments the pattern is not formatted, so a message holding a literal % is
        // logged as it is.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            // A fixed locale keeps numbers from being written with the device's separators or
            // digits.
            return String.format(Locale.US, fmt, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not fit its arguments, such as "%d" with a String, is logged
            // unformatted instead of throwing out of a log call.
            return fmt;
        }
    }

    private static Throwable causeOf(Object[] args) {
        // Only the last argument counts, and it still takes part in formatting: ("failed %s", "x",
        // e) logs "failed x" with e as the cause, because String.format ignores extra arguments.
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }

    // Debug.

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args), causeOf(args));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String fmt, Object... args) {
        log(tag, fmt, args);
    }

    public static void logFormatted(String tag, String fmt, Object... args) {
        log(tag, fmt, args);
    }

    public static void logWithCause(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    // Info.

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoFormat(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args), causeOf(args));
    }

    public static void logInfoFormat(String tag, String fmt, Object... args) {
        infoFormat(tag, fmt, args);
    }

    public static void logInfoFormatted(String tag, String fmt, Object... args) {
        infoFormat(tag, fmt, args);
    }

    // Warning.

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logWarning(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void warnFormat(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args), causeOf(args));
    }

    public static void logWarningFormat(String tag, String fmt, Object... args) {
        warnFormat(tag, fmt, args);
    }

    public static void logWarningFormatted(String tag, String fmt, Object... args) {
        warnFormat(tag, fmt, args);
    }

    // Error.

    /** An error line under the default tag. */
    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logErrorWithCause(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void errorFormat(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), causeOf(args));
    }

    public static void logErrorFormat(String tag, String fmt, Throwable t, Object... args) {
        // Here the cause is given explicitly, so args are not scanned for a Throwable; a Throwable
        // inside args is only a format argument.
        Log.e(tag, format(fmt, args), t);
    }

    public static void errorFormatWithCause(String tag, String fmt, Throwable t, Object... args) {
        logErrorFormat(tag, fmt, t, args);
    }
}
