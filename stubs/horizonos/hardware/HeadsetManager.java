/*
 * Stand-in for the device platform SDK's headset service, which no registry serves: whether the
 * headset is worn, whether passthrough shows the room, and the user's recenters. On a device the
 * sensors and the compositor change these; here the host (a test or an example) calls the setters
 * and hands the manager out as the system service SERVICE. Every listener hears each change.
 */
package horizonos.hardware;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeadsetManager {
    public static final String SERVICE = "headset";

    /** Told of each change of the headset's state, on the thread that made it. */
    public interface Listener {
        void onMountChanged(boolean mounted);

        void onPassthroughChanged(boolean active);

        void onRecenter();
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public boolean mounted;
    public boolean passthroughActive;

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isMounted() {
        return mounted;
    }

    public boolean isPassthroughActive() {
        return passthroughActive;
    }

    public void setMounted(boolean mounted) {
        this.mounted = mounted;
        for (Listener listener : listeners) {
            listener.onMountChanged(mounted);
        }
    }

    public void setPassthroughActive(boolean active) {
        passthroughActive = active;
        for (Listener listener : listeners) {
            listener.onPassthroughChanged(active);
        }
    }

    public void recenter() {
        for (Listener listener : listeners) {
            listener.onRecenter();
        }
    }
}
