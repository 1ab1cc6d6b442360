/*
 * Turns an event into bytes for TelemetryManager. On each get it nests the extras under the event
 * name in a new bundle, writes that bundle to a Parcel and returns the marshalled bytes.
 */
package app.broadcast.actions;

import android.os.Parcel;
import android.os.PersistableBundle;

import java.util.function.Supplier;

public final class EventParcelSupplier implements Supplier<byte[]> {
    public AnalyticsEvent2 event;

    public EventParcelSupplier(AnalyticsEvent2 event) {
        this.event = event;
    }

    @Override
    public byte[] get() {
        PersistableBundle wrapper = new PersistableBundle();
        AnalyticsEvent2 current = this.event;
        // The wrapper has a single key, the event name, so extras set before get runs are
        // included.
        wrapper.putPersistableBundle(current.getName(), current.getExtras());
        Parcel parcel = Parcel.obtain();
        wrapper.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The Parcel goes back to the pool only after marshall has produced the bytes.
        parcel.recycle();
        return bytes;
    }
}
