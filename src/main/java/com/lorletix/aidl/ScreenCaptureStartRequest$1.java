package com.lorletix.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenCaptureStartRequest$1 implements Parcelable.Creator {
    public ScreenCaptureStartRequest$1() {
    }

    @Override // android.os.Parcelable$Creator
    public ScreenCaptureStartRequest createFromParcel(Parcel source) {
        ScreenCaptureStartRequest _aidl_v = new ScreenCaptureStartRequest();
        _aidl_v.readFromParcel(source);
        return _aidl_v;
    }

    @Override // android.os.Parcelable$Creator
    public ScreenCaptureStartRequest[] newArray(int _aidl_size) {
        return new ScreenCaptureStartRequest[_aidl_size];
    }
}
