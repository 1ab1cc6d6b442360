package com.lorletix.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenCaptureError$1 implements Parcelable.Creator {
    public ScreenCaptureError$1() {
    }

    @Override // android.os.Parcelable$Creator
    public ScreenCaptureError createFromParcel(Parcel source) {
        ScreenCaptureError _aidl_v = new ScreenCaptureError();
        _aidl_v.readFromParcel(source);
        return _aidl_v;
    }

    @Override // android.os.Parcelable$Creator
    public ScreenCaptureError[] newArray(int _aidl_size) {
        return new ScreenCaptureError[_aidl_size];
    }
}
