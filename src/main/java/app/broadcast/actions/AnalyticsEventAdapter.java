/*
 * Wraps a platform AnalyticsEvent behind AnalyticsEvent2 and forwards name and extras to it;
 * UnifiedTelemetryLoggerAdapter unwraps it again via getEvent.
 */
package app.broadcast.actions;

import android.os.PersistableBundle;

import com.lorletix.os.AnalyticsEvent;

public final class AnalyticsEventAdapter implements AnalyticsEvent2 {
    public final AnalyticsEvent event;

    public AnalyticsEventAdapter(String name) {
        // Only the name is supplied; the other arguments are null and the float is 1.0.
        this.event = new AnalyticsEvent(null, name, null, null, 1.0F);
    }

    public final AnalyticsEvent getEvent() {
        return this.event;
    }

    @Override
    public PersistableBundle getExtras() {
        return this.event.getExtras();
    }

    @Override
    public void setExtra(Object value, String key) {
        // The interface takes value then key, and the wrapped event takes key then value.
        this.event.setExtra(key, value);
    }

    @Override
    public String getName() {
        return this.event.getName();
    }
}
