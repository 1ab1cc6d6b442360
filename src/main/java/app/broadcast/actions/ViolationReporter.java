package app.broadcast.actions;

/**
 * The default ViolationLogger: each violation is written to logcat as a warning. The int argument
 * is ignored.
 */
public final class ViolationReporter implements ViolationLogger {
    public ViolationReporter(int unused) {
    }

    @Override
    public void log(String tag, String message, Throwable cause) {
        Logger.logWarning(tag, message, cause);
    }
}
