/*
 * Stand-in for the device platform SDK's preferences service, which no registry serves. Only the
 * members this project calls, plus what the device does: each user has one manager whose values
 * the device (here the host: a test or an example) puts in values. A Context hands out its user's
 * manager once the host has registered the service (Context.getSystemService(PreferencesManager.class)).
 */
package horizonos.os.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferencesManager {
    private static final Map<Integer, PreferencesManager> USERS = new ConcurrentHashMap<>();

    /** The preference values by key, as the device set them. */
    public final Map<String, Object> values = new ConcurrentHashMap<>();

    /** The given user's manager, made on first use. */
    public static PreferencesManager forUser(int userId) {
        return USERS.computeIfAbsent(userId, id -> new PreferencesManager());
    }

    /** The key's value, null when unset; ClassCastException when the key holds another type. */
    public Boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    /** The key's value, null when unset; ClassCastException when the key holds another type. */
    public String getString(String key) {
        return (String) values.get(key);
    }
}
