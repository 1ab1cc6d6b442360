package app.broadcast.actions;

import android.os.Parcel;

/** The map writer of one IMobileConfig call; the body is ParamsMapWriter's. */
public class RawMapWriter extends ParamsMapWriter {
    public RawMapWriter(Parcel parcel) {
        super(parcel);
    }
}
