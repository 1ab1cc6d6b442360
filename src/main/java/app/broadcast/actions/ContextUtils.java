/*
 * Creates a Context bound to another user with flags 0, for reading preferences as that user.
 */
package app.broadcast.actions;

import android.content.Context;
import android.os.UserHandle;

public abstract class ContextUtils {
    public static Context createContextAsUser(Context context, UserHandle userHandle) {
        return context.createContextAsUser(userHandle, 0);
    }
}
