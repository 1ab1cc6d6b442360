/*
 * Stand-in for the device platform SDK's telemetry service entry point, which no registry serves.
 * Only the member this project calls. Each report's payload is unmarshalled back into the
 * PersistableBundle it was written from, kept in received with its channel id, and logged, so the
 * host (a test or an example) can read what the device's telemetry got.
 */
package horizonos.os.telemetry;

import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class TelemetryManager {
    private static final String TAG = "TelemetryManager";

    /** Every report that arrived, oldest first; the host may clear it. */
    public static final List<Report> received = new CopyOnWriteArrayList<>();

    private TelemetryManager() {
    }

    /** One report: the channel it was sent on and the bundle its payload holds. */
    public static final class Report {
        public final int channelId;
        public final PersistableBundle payload;

        public Report(int channelId, PersistableBundle payload) {
            this.channelId = channelId;
            this.payload = payload;
        }
    }

    /**
     * Reads the payload, a marshalled PersistableBundle, and keeps it with the channel id.
     * Returns 0 when the report was taken, 1 when the payload could not be read as event names
     * with a bundle of extras each.
     */
    public static int reportPlatformEvent(int channelId, Supplier<byte[]> payloadSupplier) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = payloadSupplier.get();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            PersistableBundle payload = PersistableBundle.CREATOR.createFromParcel(parcel);
            StringBuilder text = new StringBuilder();
            // Each event name holds a bundle of its extras.
            for (String name : payload.keySet()) {
                PersistableBundle extras = payload.getPersistableBundle(name);
                text.append(' ').append(name).append(" {");
                for (String key : extras.keySet()) {
                    text.append(' ').append(key).append('=').append(extras.get(key));
                }
                text.append(" }");
            }
            received.add(new Report(channelId, payload));
            Log.i(TAG, "channel " + channelId + ":" + text);
            return 0;
        } catch (RuntimeException e) {
            Log.e(TAG, "unreadable payload on channel " + channelId, e);
            return 1;
        } finally {
            parcel.recycle();
        }
    }
}
