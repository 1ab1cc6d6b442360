package app.broadcast.actions;

import com.lorletix.os.UnifiedTelemetryLogger;

import horizonos.os.Build;
import horizonos.os.telemetry.TelemetryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sends one event through the unified telemetry path and prints what the device's telemetry got.
 * Input: -Dplatform (the device's platform version, 78 by default; below 78 the older unified
 * logger), -Devent (the name), -Dextras (key=value,...; numbers stay numbers), -Dreactive.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryExample {
    private static Object parse(String text) {
        try {
            return text.contains(".") ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    @Test
    public void run() {
        Build.VERSION.SDK_INT = Integer.getInteger("platform", 78);
        AnalyticsEvent2 event = AnalyticsEventFactory.createEvent(
                System.getProperty("event", "oculus_lying_down_mode_user_time_spent"));
        for (String pair : System.getProperty("extras", "timespent_s=90.0,exit_type=recenter").split(",")) {
            String[] keyValue = pair.split("=", 2);
            event.setExtra(parse(keyValue[1]), keyValue[0]);
        }
        UnifiedTelemetryLoggerFactory.createLogger(RuntimeEnvironment.getApplication())
                .reportEvent(event, Boolean.getBoolean("reactive"));

        for (TelemetryManager.Report report : TelemetryManager.received) {
            System.out.println("platform telemetry, channel " + report.channelId + ": " + report.payload);
        }
        for (UnifiedTelemetryLogger.Report report : UnifiedTelemetryLogger.received) {
            System.out.println("unified logger" + (report.reactive ? ", reactive: " : ": ")
                    + report.event.getName() + " " + report.event.getExtras());
        }
    }
}
