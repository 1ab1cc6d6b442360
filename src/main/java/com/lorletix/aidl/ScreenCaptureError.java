/*
 * Carries an error's message and stack-trace text across a Parcel. writeToParcel places both
 * strings between ObjectUtils.beginHeader and finishHeader, passing along the start position the
 * first call returns. readFromParcel reads a leading int size, fills the fields in the same order
 * while that size leaves bytes, then moves the parcel position to start plus size.
 */
package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenCaptureError implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScreenCaptureError createFromParcel(Parcel source) {
            ScreenCaptureError _aidl_v = new ScreenCaptureError();
            _aidl_v.readFromParcel(source);
            return _aidl_v;
        }

        @Override
        public ScreenCaptureError[] newArray(int _aidl_size) {
            return new ScreenCaptureError[_aidl_size];
        }
    };
    public String message;
    public String stackTrace;

    /**
     * Both strings start empty rather than null, so a parcel whose size covers neither field still
     * yields empty text.
     */
    public ScreenCaptureError() {
        this.message = "";
        this.stackTrace = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ObjectUtils.beginHeader(dest);
        dest.writeString(this.message);
        dest.writeString(this.stackTrace);
        ObjectUtils.finishHeader(dest, start);
    }

    public final void readFromParcel(Parcel source) {
        int start = source.dataPosition();
        int size = source.readInt();
        try {
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            }
            // Once the declared size is used up, reading stops and the remaining field keeps its
            // default; the finally block still repositions the parcel.
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.message = source.readString();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.stackTrace = source.readString();
        } finally {
            // Always jump to the end of the declared size, skipping any unread fields
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            // For example, start 100 and size 40 leave the position at 140 however many fields
            // were read, so the next value in the parcel is found where the writer put it.
            source.setDataPosition(start + size);
        }
    }
}
