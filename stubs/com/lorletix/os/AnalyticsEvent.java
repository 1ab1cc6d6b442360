/*
 * Stand-in for the device maker's platform SDK analytics event, which no registry serves. Only the
 * members this project calls: a named event whose extras are kept in a PersistableBundle.
 */
package com.lorletix.os;

import android.os.PersistableBundle;

public class AnalyticsEvent {
    private final String name;
    private final PersistableBundle extras = new PersistableBundle();

    /**
     * Makes the event with the given name. The callers here pass null for the first, third and
     * fourth arguments and 1.0 (every event) for the sampling rate; none of these is kept.
     */
    public AnalyticsEvent(Object reserved1, String name, Object reserved2, Object reserved3, float samplingRate) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    /**
     * Puts the value under the key by its type (String, Integer, Long, Double, Boolean); any other
     * value is kept as its text.
     */
    public void setExtra(String key, Object value) {
        if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            extras.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else {
            extras.putString(key, String.valueOf(value));
        }
    }
}
