package app.broadcast.actions;

import android.net.Uri;

/** The config service's provider: commands, param overrides and the list of all params. */
public final class MobileConfigUris {
    public static final String AUTHORITY = "com.lorletix.deviceconfigservice.provider";
    public static final Uri COMMAND_URI = Uri.parse("content://" + AUTHORITY + "/command");
    public static final Uri OVERRIDE_PARAMS_URI = Uri.parse("content://" + AUTHORITY + "/override_params");
    public static final Uri ALL_PARAMS_URI = Uri.parse("content://" + AUTHORITY + "/all_params");

    private MobileConfigUris() {
    }
}
