/*
 * Stand-in for the device platform SDK's horizonos.app.ActivityExt, which no registry serves.
 * Only the member this project calls: the token of the window an activity shows in.
 */
package horizonos.app;

import android.app.Activity;
import android.os.IBinder;
import android.view.Window;

public final class ActivityExt {
    private ActivityExt() {
    }

    /** The activity's window token, or null while the activity has no attached window. */
    public static IBinder getVolumetricWindowToken(Activity activity) {
        Window window = activity.getWindow();
        return window == null ? null : window.getDecorView().getWindowToken();
    }
}
