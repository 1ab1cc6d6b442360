/*
 * Stand-in for the device platform SDK's version information, which no registry serves. On a
 * device the platform sets it; here the host (a test or an example) does. It starts at 0: no
 * platform version.
 */
package horizonos.os;

public final class Build {
    private Build() {
    }

    public static final class VERSION {
        /** The platform's version number. */
        public static int SDK_INT = 0;

        private VERSION() {
        }
    }
}
