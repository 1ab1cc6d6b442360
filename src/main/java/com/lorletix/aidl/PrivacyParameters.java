package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two privacy flags carried in a size-prefixed record. Both default to false, and a record too
 * short for a flag leaves that flag false.
 */
public class PrivacyParameters implements Parcelable {
    public boolean hideCaptureIndicator = false;
    public boolean liftInhibit = false;

    public static final Parcelable.Creator CREATOR = new  Parcelable.Creator() {
        @Override
        public PrivacyParameters createFromParcel(Parcel parcel) {
            PrivacyParameters privacyParameters = new PrivacyParameters();
            privacyParameters.readFromParcel(parcel);
            return privacyParameters;
        }

        @Override
        public PrivacyParameters[] newArray(int size) {
            return new PrivacyParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same layout as the other parcelables here: a size int counted from the record start, then
     * the fields in write order. The final seek uses that size, not the bytes actually read.
     */
    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            } else if (ObjectUtils.bytesSince(parcel, start) < size) {
                this.hideCaptureIndicator = parcel.readBoolean();
                if (ObjectUtils.bytesSince(parcel, start) < size) {
                    this.liftInhibit = parcel.readBoolean();
                }
            }
        } finally {
            // Rejects a size that would push the position past Integer.MAX_VALUE.
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            parcel.setDataPosition(start + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ObjectUtils.beginHeader(parcel);
        parcel.writeBoolean(this.hideCaptureIndicator);
        parcel.writeBoolean(this.liftInhibit);
        ObjectUtils.finishHeader(parcel, start);
    }
}
