package app.broadcast.actions;

import horizonos.os.Build;

public abstract class HzOsVersionChecker {
    /** Whether the device runs the given platform version or a later one. */
    public static boolean isAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
