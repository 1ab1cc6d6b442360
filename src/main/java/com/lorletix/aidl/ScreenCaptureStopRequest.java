/*
 * Carries the id of the capture session to stop across a Parcel, using the same size-prefixed
 * layout as the other request types. writeToParcel puts the single string inside an ObjectUtils
 * header. readFromParcel reads the string only if the leading size leaves room for it, then seeks
 * to the declared end.
 */
package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenCaptureStopRequest implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScreenCaptureStopRequest createFromParcel(Parcel source) {
            ScreenCaptureStopRequest _aidl_v = new ScreenCaptureStopRequest();
            _aidl_v.readFromParcel(source);
            return _aidl_v;
        }

        @Override
        public ScreenCaptureStopRequest[] newArray(int _aidl_size) {
            return new ScreenCaptureStopRequest[_aidl_size];
        }
    };
    public String captureSessionId;

    /**
     * The id starts empty, not null, so a parcel whose size covers no field still produces an
     * empty id.
     */
    public ScreenCaptureStopRequest() {
        this.captureSessionId = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ObjectUtils.beginHeader(dest);
        dest.writeString(this.captureSessionId);
        ObjectUtils.finishHeader(dest, start);
    }

    public final void readFromParcel(Parcel source) {
        int start = source.dataPosition();
        int size = source.readInt();
        try {
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            }
            // If the size is already consumed here, the id keeps its empty default, and the
            // finally block still moves the position past whatever the writer included.
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.captureSessionId = source.readString();
        } finally {
            // Always jump to the end of the declared size, skipping any unread fields
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            source.setDataPosition(start + size);
        }
    }
}
