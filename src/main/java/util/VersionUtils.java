package util;

/** Checks of version names. */
public abstract class VersionUtils {
    /** Throws NumberFormatException unless the name is dotted decimal numbers, like "76.0.0.0.347". */
    public static void validate(String versionName) {
        if (versionName == null || !versionName.matches("\\d+(\\.\\d+)*")) {
            throw new NumberFormatException("Not a dotted decimal version: " + versionName);
        }
    }
}
