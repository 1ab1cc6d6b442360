/*
 * Chooses which service API generation to use against the device config service app, based on that
 * app's installed version name. The constructor reads the version of the configured service
 * package once and caches it. `pickServiceAPI` walks ascending version thresholds, and for newer
 * versions it also asks a caller-supplied `Callable` whether to use the no-params-map subscribe
 * API. The feature checks compare the cached version against single thresholds. `Version` parses
 * dotted numeric strings, drops trailing zeros, and orders versions component by component.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import util.ServiceApi;
import util.ServiceApiPicker;
import util.VersionUtils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class APIPicker implements ServiceApiPicker {
    /**
     * The picked and regular thresholds bound where the no-params-map subscribe API can be used:
     * from 68.0.0.201.486 upward, but not within [69, 69.0.0.0.122).
     */
    public static final Version PICKED_VERSION_NO_PARAMS_MAP_SUBSCRIBE = new Version("68.0.0.201.486");
    public static final Version REGULAR_VERSION_NO_PARAMS_MAP_SUBSCRIBE = new Version("69.0.0.0.122");
    public static final String TAG = "APIPicker";
    public static final Version VERSION_24 = new Version("24");
    public static final Version VERSION_30 = new Version("30");
    public static final Version VERSION_62 = new Version("62");
    public static final Version VERSION_69 = new Version("69");
    public static final Version VERSION_LOG_MULTIPLE_EXPOSURES = new Version("66.0.0.0.178");
    public static final Version VERSION_USE_AIDL_CHANGE_CALLBACK = new Version("76.0.0.0.347");
    public static final Version VERSION_USE_AIDL_SUBSCRIBE_CALLBACK = new Version("68.0.0.0.457");
    public final Context mContext;
    public final Callable mShouldUseNoParamsMapSubscribeCallable;
    public final String mServicePackage;
    public final Version mServicePackageVersion;

    public APIPicker(Context context, String servicePackage, Callable callable) {
        mContext = context;
        mShouldUseNoParamsMapSubscribeCallable = callable;
        mServicePackage = servicePackage;
        // This is resolved only at construction. It stays null if lookup or parsing failed, which
        // makes every check below answer false or `UNKNOWN`.
        mServicePackageVersion = getServicePackageVersion(context, servicePackage);
    }

    /**
     * Returns null without logging when there is no package manager. On a missing package, an
     * unparsable version or any other exception it logs a warning with a matching message and
     * returns null.
     */
    public static Version getServicePackageVersion(Context context, String packageName) {
        String message = "Cannot get mobile config service app version";
        Exception error;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                VersionUtils.validate(versionName);
                return new Version(versionName);
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            error = e;
            message = "Cannot find mobile config service app version";
        } catch (NumberFormatException e) {
            error = e;
            message = "Cannot parse mobile config service app version";
        } catch (Exception e) {
            error = e;
        }
        // 5 is the warning log level
        if (Logger.logger.isLoggable(5)) {
            Logger.logger.warn(TAG, message, error);
        }
        return null;
    }

    private boolean shouldUseNoParamsMapSubscribe() {
        boolean result = false;
        try {
            // A null result or any exception, including a cast failure from a non-Boolean result,
            // counts as false.
            Boolean bool = (Boolean) mShouldUseNoParamsMapSubscribeCallable.call();
            if (bool != null) {
                result = bool.booleanValue();
            }
            return result;
        } catch (Exception e) {
            Logger.logWarning(TAG, "mShouldUseNoParamsMapSubscribeCallable.call() failed", e);
            return false;
        }
    }

    public boolean canLogMultipleExposures() {
        Version version = mServicePackageVersion;
        boolean result = false;
        if (version == null) {
            return false;
        }
        // True only when the cached version is at least 66.0.0.0.178.
        if (!version.lessThan(VERSION_LOG_MULTIPLE_EXPOSURES)) {
            result = true;
        }
        return result;
    }

    @Override
    public ServiceApi pickServiceAPI(String packageName) {
        Version version;
        // The cached version is reused only for the configured package. Any other package name
        // triggers a fresh package manager lookup on each call.
        if (mServicePackage.equals(packageName)) {
            version = mServicePackageVersion;
        } else {
            version = getServicePackageVersion(mContext, packageName);
        }
        if (version == null) {
            return ServiceApi.UNKNOWN;
        }
        if (version.lessThan(VERSION_24)) {
            return ServiceApi.PARAMS_MAP_ONLY;
        }
        if (version.lessThan(VERSION_30)) {
            return ServiceApi.WITH_PROCESS_NAME_AND_PID;
        }
        if (version.lessThan(VERSION_62)) {
            return ServiceApi.WITH_SESSION_INFO;
        }
        // The callable is reached only by short-circuit, for versions at or above 68.0.0.201.486
        // that lie outside [69, 69.0.0.0.122). For example, 69.0.0.0.100 returns
        // `WITH_ADDED_PARAMS_AND_SESSION_INFO` without calling it, while 70 returns
        // `NO_BASE_PARAMS_MAP` only if the callable yields true.
        if (version.lessThan(PICKED_VERSION_NO_PARAMS_MAP_SUBSCRIBE) || ((version.greaterThanOrEqualTo(VERSION_69) && version.lessThan(REGULAR_VERSION_NO_PARAMS_MAP_SUBSCRIBE)) || !shouldUseNoParamsMapSubscribe())) {
            return ServiceApi.WITH_ADDED_PARAMS_AND_SESSION_INFO;
        }
        return ServiceApi.NO_BASE_PARAMS_MAP;
    }

    public boolean serviceSupportsAIDLChangeCallback() {
        Version version = mServicePackageVersion;
        boolean result = false;
        if (version == null) {
            return false;
        }
        // True only when the cached version is at least 76.0.0.0.347.
        if (!version.lessThan(VERSION_USE_AIDL_CHANGE_CALLBACK)) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean useAIDLSubscribeCallback(String packageName) {
        Version version = mServicePackageVersion;
        boolean result = false;
        if (version == null) {
            return false;
        }
        // This compares the cached service version against 68.0.0.0.457, independent of the
        // argument.
        if (!version.lessThan(VERSION_USE_AIDL_SUBSCRIBE_CALLBACK)) {
            result = true;
        }
        return result;
    }

    public static class Version implements Comparable {
        public final int[] mComponents;

        public Version(String str) {
            String[] split = str.split("\\.");
            int length = split.length;
            int[] parts = new int[length];
            int i = 0;
            for (String part : split) {
                parts[i] = Integer.parseInt(part);
                i++;
            }
            // Trailing zero components are dropped; an all-zero version becomes [0]
            int[] trimmed = new int[]{0};
            i = length - 1;
            while (i >= 0) {
                if (parts[i] != 0) {
                    trimmed = Arrays.copyOfRange(parts, 0, i + 1);
                    break;
                }
                i--;
            }
            this.mComponents = trimmed;
        }

        public int compareTo(Version other) {
            int i = 0;
            // The first differing component decides the order. For example, [68, 5] vs [68, 0, 0,
            // 201, 486] differs at index 1, and 5 > 0 returns 1.
            while (i < Math.min(this.mComponents.length, other.mComponents.length)) {
                int[] components = this.mComponents;
                int component = components[i];
                int[] otherComponents = other.mComponents;
                if (component != otherComponents[i]) {
                    if (components[i] >= otherComponents[i]) {
                        return 1;
                    }
                    return -1;
                } else if (components[i] == otherComponents[i]) {
                    i++;
                }
            }
            // On an equal common prefix the longer version is greater. Since trailing zeros were
            // trimmed, the extra components are nonzero, so [68] is less than [68, 0, 0, 201,
            // 486].
            i = this.mComponents.length;
            int length = other.mComponents.length;
            if (i == length) {
                return 0;
            }
            return i < length ? -1 : 1;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            // Because of trimming, "24" and "24.0" compare equal here and hash alike.
            return Arrays.equals(this.mComponents, ((Version) obj).mComponents);
        }

        public boolean greaterThanOrEqualTo(Version other) {
            return compareTo(other) >= 0;
        }

        public int hashCode() {
            return Arrays.hashCode(this.mComponents);
        }

        public boolean lessThan(Version other) {
            return compareTo(other) < 0;
        }

        public String toString() {
            return Arrays.toString(this.mComponents);
        }

        @Override
        public int compareTo(Object obj) {
            return compareTo((Version) obj);
        }
    }
}
