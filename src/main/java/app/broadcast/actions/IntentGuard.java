package app.broadcast.actions;

/**
 * A receiver that takes what it receives through its scope; it is handed to doReceive as the
 * guard that let the intent through.
 */
public interface IntentGuard {
}
