/*
 * UserHandle helpers: a constant for the current user and a wrapper around UserHandle.of for a
 * numeric user id.
 */
package app.broadcast.actions;

import android.os.UserHandle;

public abstract class UserHandles {
    public static final UserHandle CURRENT_USER = UserHandle.CURRENT;

    public static UserHandle ofUser(int userId) {
        return UserHandle.of(userId);
    }
}
