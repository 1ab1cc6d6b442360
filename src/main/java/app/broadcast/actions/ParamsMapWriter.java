package app.broadcast.actions;

import android.os.Parcel;

import java.util.function.BiConsumer;

/** Writes one entry of a Map<String, String> to a parcel the AIDL way: key, then value. */
public class ParamsMapWriter implements BiConsumer<Object, Object> {
    public final Parcel parcel;

    public ParamsMapWriter(Parcel parcel) {
        this.parcel = parcel;
    }

    @Override
    public void accept(Object key, Object value) {
        parcel.writeString((String) key);
        parcel.writeString((String) value);
    }
}
