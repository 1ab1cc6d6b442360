package com.lorletix.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenCaptureStopRequest$1 implements Parcelable.Creator {
    public ScreenCaptureStopRequest$1() {
    }

    @Override // android.os.Parcelable$Creator
    public ScreenCaptureStopRequest createFromParcel(Parcel source) {
        // Builds a default instance first, so a size-4 parcelable yields an empty captureSessionId
        // rather than null.
        ScreenCaptureStopRequest _aidl_v = new ScreenCaptureStopRequest();
        _aidl_v.readFromParcel(source);
        return _aidl_v;
    }

    @Override // android.os.Parcelable$Creator
    public ScreenCaptureStopRequest[] newArray(int _aidl_size) {
        return new ScreenCaptureStopRequest[_aidl_size];
    }
}
