package com.lorletix.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenshotStartRequest$1 implements Parcelable.Creator {
    public ScreenshotStartRequest$1() {
    }

    @Override // android.os.Parcelable$Creator
    public ScreenshotStartRequest createFromParcel(Parcel source) {
        // Creates a default instance and fills only the fields present, so short parcels keep
        // constructor defaults.
        ScreenshotStartRequest obj = new ScreenshotStartRequest();
        obj.readFromParcel(source);
        return obj;
    }

    @Override // android.os.Parcelable$Creator
    public ScreenshotStartRequest[] newArray(int size) {
        return new ScreenshotStartRequest[size];
    }
}
