/*
 * An unchecked exception that keeps both a message and the cause it wraps.
 */
package app.broadcast.actions;

public final class PackageLookupException extends RuntimeException {
    public PackageLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
