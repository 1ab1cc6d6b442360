package app.broadcast.actions;

import android.os.Parcel;

/** The map writer of one IMobileConfig call; the body is ParamsMapWriter's. */
public class RawSubscribeMapWriter extends ParamsMapWriter {
    public RawSubscribeMapWriter(Parcel parcel) {
        super(parcel);
    }
}
