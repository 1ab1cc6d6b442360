package app.broadcast.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Set;

public class BroadcastActionSetsTest {
    @Test
    public void setsHoldTheListedNamesWithDuplicatesCollapsed() {
        assertEquals(5, BroadcastActions.ALLOWED_ACTIONS.size());
        assertTrue(BroadcastActions.ALLOWED_ACTIONS.contains("oculus.lockscreen.action.UNLOCK"));
        // 152 written names, ANY_DATA_STATE twice, plus WALLPAPER_CHANGED.
        assertEquals(152, SystemBroadcastActions.actions.size());
        assertTrue(SystemBroadcastActions.actions.contains("WALLPAPER_CHANGED"));
        assertEquals(57, DevicePolicyBroadcastActions.actions.size());
        assertEquals(49, VrBroadcastActions.actions.size());
        assertTrue(VrBroadcastActions.actions.contains("intent.action.battery_overheat"));
        assertFalse(VrBroadcastActions.actions.contains(null));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void suppliersShareOneReadOnlySet() {
        assertSame(BroadcastActions.ALLOWED_ACTIONS, BroadcastActionsSupplier.INSTANCE.invoke());
        assertSame(BroadcastActions.ALLOWED_ACTIONS, ActionSetProvider.INSTANCE.invoke());
        ((Set<String>) ActionSetProvider.INSTANCE.invoke()).add("x");
    }
}
