package app.broadcast.actions;

/**
 * Receives the intents that a scope refuses or lets through unchecked.
 */
public interface ViolationLogger {
    void log(String tag, String message, Throwable cause);
}
