/*
 * Reports AnalyticsEventBundle events directly to the platform TelemetryManager. A sampled event
 * gets the process name added as an extra, and an EventParcelSupplier hands its bundle over as
 * parcel bytes. An unsampled event is dropped silently, and any other event type is rejected with
 * the exception from ObjectUtils.illegalArgument.
 */
package app.broadcast.actions;

import android.app.Application;
import android.util.Log;

import horizonos.os.telemetry.TelemetryManager;

public final class PlatformTelemetryLogger implements TelemetryLogger {
    public String processName;

    public PlatformTelemetryLogger() {
        String fullProcessName = Application.getProcessName();
        // Strips a ":suffix" from a secondary process name, so com.example.app:remote becomes
        // com.example.app.
        if (fullProcessName.contains(":")) {
            this.processName = fullProcessName.split(":")[0];
        } else {
            this.processName = fullProcessName;
        }
    }

    @Override
    public void reportEvent(AnalyticsEvent2 event, boolean reactive) {
        if (event instanceof AnalyticsEventBundle) {
            AnalyticsEventBundle impl = (AnalyticsEventBundle) event;
            if (impl.sampled) {
                // The extra is written into the caller's event, so reporting the same event twice
                // overwrites this key.
                impl.setExtra(this.processName, "utl_logging_package");
                EventParcelSupplier parcelSupplier = new EventParcelSupplier(event);
                // Uses 120001 when reactive is true and 120000 otherwise.
                int status = TelemetryManager.reportPlatformEvent(reactive ? 120001 : 120000, parcelSupplier);
                // A nonzero status is only logged; the caller is not told.
                if (status != 0) {
                    Log.e("CoresdkUnifiedTelemetryLogger", StringConcat.concat("reportEvent failed with status: ", status));
                    return;
                }
                return;
            }
            return;
        }
        throw ObjectUtils.illegalArgument("event is not an AnalyticsEvent");
    }

    // Leaves the process name unset for the caller to fill in.
    public PlatformTelemetryLogger(int unused) {
    }
}
