/*
 * Holds the fixed set of broadcast action strings treated as allowed, built once in a static
 * initializer.
 */
package app.broadcast.actions;

import java.util.Set;

public abstract class BroadcastActions {
    public static final Set<String> ALLOWED_ACTIONS;

    static {
        String[] others = new String[5];
        others[0] = "horizonos.content.action.SHORTCUT_CREATED";
        others[1] = "oculus.android.media.PSEUDO_MASTER_VOLUME_CHANGED_ACTION";
        others[2] = "oculus.lockscreen.action.STATE_CHANGED";
        others[3] = "oculus.lockscreen.action.UNLOCK";
        // The lead action is passed apart from the array. Only indexes 0 to 3 of the five-slot
        // array are filled, and 4 is passed as the count.
        ALLOWED_ACTIONS = ImmutableSetFactory.of("vros.os.update.action.UPDATE_NOTIFICATION", others, 4);
    }
}
