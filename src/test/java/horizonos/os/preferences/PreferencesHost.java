package horizonos.os.preferences;

import android.app.SystemServiceRegistry;
import android.content.Context;

import java.lang.reflect.Field;

/**
 * The device's part (done by the host): registers the preferences service in the platform's
 * service registry, as the device's framework does while the registry starts, so that every
 * Context, an app's or one made for another user, hands out its user's PreferencesManager.
 * Call it before the Context that reads it is made (a test's or example's @BeforeClass): a
 * Context keeps a service cache sized by the services registered when it was made.
 */
public final class PreferencesHost {
    public static final String SERVICE_NAME = "horizonos_preferences";

    private PreferencesHost() {
    }

    public static synchronized void register() throws ReflectiveOperationException {
        if (SystemServiceRegistry.getSystemServiceName(PreferencesManager.class) != null) {
            return;
        }
        // The registry takes services only while it starts.
        Field initializing = SystemServiceRegistry.class.getDeclaredField("sInitializing");
        initializing.setAccessible(true);
        initializing.setBoolean(null, true);
        try {
            SystemServiceRegistry.registerContextAwareService(SERVICE_NAME, PreferencesManager.class,
                    (Context context) -> PreferencesManager.forUser(context.getUserId()));
        } finally {
            initializing.setBoolean(null, false);
        }
    }
}
