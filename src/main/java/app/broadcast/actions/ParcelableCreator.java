/*
 * Rebuilds ParamsMapWrapper objects from parcels by reading three byte arrays in a fixed sequence.
 */
package app.broadcast.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.mobileconfigservice.service.ParamsMapWrapper;

/** Reads a ParamsMapWrapper back in the order it writes itself: first, second, third. */
public class ParcelableCreator implements Parcelable.Creator<ParamsMapWrapper> {
    @Override
    public ParamsMapWrapper createFromParcel(Parcel parcel) {
        ParamsMapWrapper wrapper = new ParamsMapWrapper();
        // The reads must follow the writer's order; swapping two lines would put each array in the
        // wrong field.
        wrapper.first = parcel.createByteArray();
        wrapper.second = parcel.createByteArray();
        wrapper.third = parcel.createByteArray();
        return wrapper;
    }

    @Override
    public ParamsMapWrapper[] newArray(int size) {
        // The new array holds only nulls, which is what Parcelable.Creator asks for.
        return new ParamsMapWrapper[size];
    }
}
