package app.broadcast.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.UserManager;
import android.util.Pair;

import horizonos.os.preferences.PreferencesHost;
import horizonos.os.preferences.PreferencesManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LatestPreferencesAccessorTest {
    private static final String KEY = "lying_down_mode_enabled";
    private final Application context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void registerService() throws ReflectiveOperationException {
        PreferencesHost.register();
    }

    @After
    public void clearPreferences() {
        PreferencesManager.forUser(0).values.clear();
        PreferencesManager.forUser(10).values.clear();
    }

    private static int failures() {
        return ShadowLog.getLogsForTag("LatestPreferencesManager").size();
    }

    @Test
    public void readsTheContextsUserAndTheForegroundUser() {
        PreferencesManager.forUser(0).values.put(KEY, true);
        PreferencesManager.forUser(10).values.put(KEY, false);
        PreferencesManager.forUser(0).values.put("wallpaper", "dunes");
        LatestPreferencesAccessor accessor = new LatestPreferencesAccessor(context);

        assertEquals(Pair.create(true, true), accessor.readBoolean(KEY));
        assertEquals(Pair.create(true, true), accessor.readBooleanForUser(KEY));
        assertEquals(Pair.create(true, null), accessor.readBoolean("unset"));
        accessor.prefetchString("wallpaper");
        // The foreground user changes: only the per-user read follows it.
        shadowOf(context.getSystemService(UserManager.class)).addUser(10, "guest", 0);
        shadowOf(context.getSystemService(UserManager.class)).switchUser(10);
        assertEquals(Pair.create(true, false), accessor.readBooleanForUser(KEY));
        assertEquals(Pair.create(true, true), accessor.readBoolean(KEY));
        assertEquals(0, failures());
    }

    @Test
    public void failingOrMissingServiceGivesFalseNullAndALogLine() {
        // A value of another type makes the service fail.
        PreferencesManager.forUser(0).values.put(KEY, "yes");
        PreferencesManager.forUser(0).values.put("wallpaper", 7);
        LatestPreferencesAccessor failing = new LatestPreferencesAccessor(context);
        assertEquals(Pair.create(false, null), failing.readBoolean(KEY));
        assertEquals(Pair.create(false, null), failing.readBooleanForUser(KEY));
        failing.prefetchString("wallpaper");
        assertEquals(3, failures());

        ((ShadowContextImpl) Shadow.extract(context.getBaseContext())).removeSystemService(PreferencesHost.SERVICE_NAME);
        LatestPreferencesAccessor missing = new LatestPreferencesAccessor(context);
        assertEquals(Pair.create(false, null), missing.readBoolean(KEY));
        missing.prefetchString("wallpaper");
        assertEquals(5, failures());
    }
}
