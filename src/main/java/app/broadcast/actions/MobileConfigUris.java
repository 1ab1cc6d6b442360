package app.broadcast.actions;

import android.net.Uri;

/**
 * The config service's provider: commands, param overrides, the list of all params (or of the
 * params named in the projection), exposures (a call with the tagged logging ids) and one URI per
 * config that is notified when the config changes.
 */
public final class MobileConfigUris {
    public static final String AUTHORITY = "com.lorletix.deviceconfigservice.provider";
    public static final Uri COMMAND_URI = Uri.parse("content://" + AUTHORITY + "/command");
    public static final Uri OVERRIDE_PARAMS_URI = Uri.parse("content://" + AUTHORITY + "/override_params");
    public static final Uri ALL_PARAMS_URI = Uri.parse("content://" + AUTHORITY + "/all_params");
    public static final Uri EXPOSURES_URI = Uri.parse("content://" + AUTHORITY + "/exposures");
    public static final String METHOD_LOG_EXPOSURES = "log_exposures";
    public static final String EXTRA_LOGGING_IDS = "logging_ids";

    private MobileConfigUris() {
    }

    /** The URI the provider notifies when a value of the config changes. */
    public static Uri configUri(String configName) {
        return Uri.parse("content://" + AUTHORITY + "/config/" + Uri.encode(configName));
    }
}
