package app.broadcast.actions;

import horizonos.os.preferences.PreferencesHost;
import horizonos.os.preferences.PreferencesManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Reads a platform preference through LatestPreferencesAccessor and prints the results. Input:
 * -Dkey, -Dvalue (the device's value for user 0: true/false is stored as a boolean, anything else
 * as a string; the default is true, and an empty -Dvalue= leaves the key unset).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesExample {
    @BeforeClass
    public static void registerService() throws ReflectiveOperationException {
        PreferencesHost.register();
    }

    @Test
    public void run() {
        String key = System.getProperty("key", "lying_down_mode_enabled");
        String value = System.getProperty("value", "true");
        if (!value.isEmpty()) {
            boolean flag = value.equals("true") || value.equals("false");
            PreferencesManager.forUser(0).values.put(key, flag ? (Object) Boolean.valueOf(value) : value);
        }
        LatestPreferencesAccessor accessor = new LatestPreferencesAccessor(RuntimeEnvironment.getApplication());
        System.out.println("readBoolean(" + key + ") = " + accessor.readBoolean(key));
        System.out.println("readBooleanForUser(" + key + ") = " + accessor.readBooleanForUser(key));
        accessor.prefetchString(key);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LatestPreferencesManager")) {
            System.out.println("failed read logged: " + item.msg + ": " + item.throwable);
        }
    }
}
