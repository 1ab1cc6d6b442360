/*
 * Parcelable holder for three optional byte arrays that travel as one argument of the config
 * service calls.
 */
package com.facebook.mobileconfigservice.service;

import app.broadcast.actions.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParamsMapWrapper implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelableCreator();
    public byte[] first;
    public byte[] second;
    public byte[] third;

    /**
     * Keeps second and third only as a pair; if either is missing both are dropped. create(a, b,
     * null) gives {a, null, null}, create(null, b, c) gives {null, b, c} and create(a, b, c) keeps
     * all three. With no first and an incomplete pair it returns null.
     */
    public static ParamsMapWrapper create(byte[] first, byte[] second, byte[] third) {
        ParamsMapWrapper paramsMapWrapper;
        if (first != null) {
            if (second == null || third == null) {
                third = null;
                paramsMapWrapper = new ParamsMapWrapper();
                paramsMapWrapper.first = first;
                paramsMapWrapper.second = null;
                paramsMapWrapper.third = third;
                return paramsMapWrapper;
            }
        } else {
            if (second == null || third == null) {
                return null;
            }
            first = null;
        }
        paramsMapWrapper = new ParamsMapWrapper();
        paramsMapWrapper.first = first;
        paramsMapWrapper.second = second;
        paramsMapWrapper.third = third;
        return paramsMapWrapper;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Arrays are written in field order; a null array is written as length -1, so the reader
        // gets it back as null.
        parcel.writeByteArray(this.first);
        parcel.writeByteArray(this.second);
        parcel.writeByteArray(this.third);
    }
}
