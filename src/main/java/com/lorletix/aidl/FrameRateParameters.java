package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable exchanged with the screen capture service. Fields are written and read in the same
 * order, so reordering either side breaks the record layout.
 */
public class FrameRateParameters implements Parcelable {
    public byte mode;
    public int value = -1;

    public static final Parcelable.Creator CREATOR = new  Parcelable.Creator() {
        @Override
        public FrameRateParameters createFromParcel(Parcel parcel) {
            FrameRateParameters frameRateParameters = new FrameRateParameters();
            frameRateParameters.readFromParcel(parcel);
            return frameRateParameters;
        }

        @Override
        public FrameRateParameters[] newArray(int size) {
            return new FrameRateParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads a size-prefixed record. A field that a shorter record leaves out keeps its default, so
     * value stays -1 when only mode was sent.
     */
    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            } else if (ObjectUtils.bytesSince(parcel, start) < size) {
                this.mode = parcel.readByte();
                if (ObjectUtils.bytesSince(parcel, start) < size) {
                    this.value = parcel.readInt();
                }
            }
        } finally {
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            // Moves to the end of the declared size. For example, start 100 and size 12 leave the
            // position at 112, which also skips any fields this class does not read.
            parcel.setDataPosition(start + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ObjectUtils.beginHeader(parcel);
        parcel.writeByte(this.mode);
        parcel.writeInt(this.value);
        ObjectUtils.finishHeader(parcel, start);
    }
}
