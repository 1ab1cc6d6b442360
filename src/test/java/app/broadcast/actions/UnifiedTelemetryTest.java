/*
 * Checks that the logger from UnifiedTelemetryLoggerFactory depends on Build.VERSION.SDK_INT when
 * it is created. From 78 up, events go to TelemetryManager as a PersistableBundle on a channel
 * that reactive selects; below 78 they go to UnifiedTelemetryLogger. Both sinks record into static
 * lists. The @After hook clears those lists and SDK_INT, so every test starts with empty sinks.
 */
package app.broadcast.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.PersistableBundle;

import com.lorletix.os.UnifiedTelemetryLogger;

import horizonos.os.Build;
import horizonos.os.telemetry.TelemetryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnifiedTelemetryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetDevice() {
        // SDK_INT and both received lists are static and shared between tests, so they must be
        // reset after each one.
        Build.VERSION.SDK_INT = 0;
        TelemetryManager.received.clear();
        UnifiedTelemetryLogger.received.clear();
    }

    /**
     * Builds the same event each time, with one double extra and one string extra; setExtra takes
     * the value first and the key second.
     */
    private static AnalyticsEvent2 timeSpentEvent() {
        AnalyticsEvent2 event = AnalyticsEventFactory.createEvent("oculus_lying_down_mode_user_time_spent");
        event.setExtra(90.0, "timespent_s");
        event.setExtra("recenter", "exit_type");
        return event;
    }

    @Test
    public void platformFrom78GetsTheBundleOnTheChannelThatReactiveSelects() {
        Build.VERSION.SDK_INT = 78;
        TelemetryLogger logger = UnifiedTelemetryLoggerFactory.createLogger(context);
        logger.reportEvent(timeSpentEvent(), false);
        // reactive=false lands on channel 120000 and reactive=true on 120001, in the order they
        // were reported.
        logger.reportEvent(timeSpentEvent(), true);

        assertEquals(2, TelemetryManager.received.size());
        assertEquals(120000, TelemetryManager.received.get(0).channelId);
        assertEquals(120001, TelemetryManager.received.get(1).channelId);
        PersistableBundle payload = TelemetryManager.received.get(0).payload;
        // The payload holds one entry: the event name mapped to a bundle of its extras plus the
        // utl_ fields.
        assertEquals(1, payload.size());
        PersistableBundle extras = payload.getPersistableBundle("oculus_lying_down_mode_user_time_spent");
        assertEquals(90.0, extras.getDouble("timespent_s"), 0.0);
        assertEquals("recenter", extras.getString("exit_type"));
        assertEquals("com.lorletix.vrruntimeservice", extras.getString("utl_logging_package"));
        assertTrue(extras.containsKey("utl_uptime_ms") && extras.containsKey("utl_realtime_ms"));
        assertTrue(UnifiedTelemetryLogger.received.isEmpty());
    }

    @Test
    public void olderPlatformGetsTheEventAtTheUnifiedLogger() {
        // 77 is the first version below the threshold, so the older logger is used.
        Build.VERSION.SDK_INT = 77;
        UnifiedTelemetryLoggerFactory.createLogger(context).reportEvent(timeSpentEvent(), true);

        assertEquals(1, UnifiedTelemetryLogger.received.size());
        UnifiedTelemetryLogger.Report report = UnifiedTelemetryLogger.received.get(0);
        assertTrue(report.reactive);
        assertEquals("oculus_lying_down_mode_user_time_spent", report.event.getName());
        assertEquals(90.0, report.event.getExtras().getDouble("timespent_s"), 0.0);
        assertEquals("recenter", report.event.getExtras().getString("exit_type"));
        assertTrue(TelemetryManager.received.isEmpty());
    }

    @Test
    public void eachLoggerRefusesTheOtherKindOfEvent() {
        // Created while SDK_INT is still 0 from the reset, so this event and this logger are the
        // older kind.
        AnalyticsEvent2 olderEvent = timeSpentEvent();
        TelemetryLogger olderLogger = UnifiedTelemetryLoggerFactory.createLogger(context);
        Build.VERSION.SDK_INT = 78;
        AnalyticsEvent2 platformEvent = timeSpentEvent();
        TelemetryLogger platformLogger = UnifiedTelemetryLoggerFactory.createLogger(context);
        try {
            // Each logger checks the event's runtime type and throws IllegalArgumentException,
            // each with its own message, rather than converting the event.
            platformLogger.reportEvent(olderEvent, false);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("event is not an AnalyticsEvent", e.getMessage());
        }
        try {
            olderLogger.reportEvent(platformEvent, false);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unsupported event type", e.getMessage());
        }
        // A refused event reaches neither sink.
        assertTrue(TelemetryManager.received.isEmpty() && UnifiedTelemetryLogger.received.isEmpty());
    }
}
