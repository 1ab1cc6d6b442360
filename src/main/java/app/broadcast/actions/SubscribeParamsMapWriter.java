package app.broadcast.actions;

import android.os.Parcel;

/** The map writer of one IMobileConfig call; the body is ParamsMapWriter's. */
public class SubscribeParamsMapWriter extends ParamsMapWriter {
    public SubscribeParamsMapWriter(Parcel parcel) {
        super(parcel);
    }
}
