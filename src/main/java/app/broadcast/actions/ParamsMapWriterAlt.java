package app.broadcast.actions;

import android.os.Parcel;

/** The map writer of one IMobileConfig call; the body is ParamsMapWriter's. */
public class ParamsMapWriterAlt extends ParamsMapWriter {
    public ParamsMapWriterAlt(Parcel parcel) {
        super(parcel);
    }
}
