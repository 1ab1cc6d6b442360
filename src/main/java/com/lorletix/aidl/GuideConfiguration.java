package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Guide overlay settings sent with showCaptureGuide. Each value is taken by position, not by name,
 * so the read order in readFromParcel must match writeToParcel field for field.
 */
public class GuideConfiguration implements Parcelable {
    public byte eyeSelection;
    public float xOffset = 0.0f;
    public float yOffset = 0.0f;
    public int widthPx = 0;
    public int heightPx = 0;
    public int lineThicknessPx = 0;
    public int cornerRadiusPx = 0;
    public int cornerWidthPx = 0;
    public int cornerHeightPx = 0;
    /**
     * These initial values remain for every field that a shorter record does not carry.
     */
    public int colorARGB = -1;
    public int colorOverlay = 0;
    public float insetScale = 1.0f;

    public static final Parcelable.Creator CREATOR = new  Parcelable.Creator() {
        @Override
        public GuideConfiguration createFromParcel(Parcel parcel) {
            GuideConfiguration guideConfiguration = new GuideConfiguration();
            guideConfiguration.readFromParcel(parcel);
            return guideConfiguration;
        }

        @Override
        public GuideConfiguration[] newArray(int size) {
            return new GuideConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nested check reads one more field only while the declared size has room. A record
     * ending after heightPx, for example, keeps insetScale at 1.0 and the colors at their
     * defaults.
     */
    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            // A size below 4 cannot even cover the size int itself.
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            } else if (ObjectUtils.bytesSince(parcel, start) < size) {
                this.eyeSelection = parcel.readByte();
                if (ObjectUtils.bytesSince(parcel, start) < size) {
                    this.xOffset = parcel.readFloat();
                    if (ObjectUtils.bytesSince(parcel, start) < size) {
                        this.yOffset = parcel.readFloat();
                        if (ObjectUtils.bytesSince(parcel, start) < size) {
                            this.widthPx = parcel.readInt();
                            if (ObjectUtils.bytesSince(parcel, start) < size) {
                                this.heightPx = parcel.readInt();
                                if (ObjectUtils.bytesSince(parcel, start) < size) {
                                    this.lineThicknessPx = parcel.readInt();
                                    if (ObjectUtils.bytesSince(parcel, start) < size) {
                                        this.cornerRadiusPx = parcel.readInt();
                                        if (ObjectUtils.bytesSince(parcel, start) < size) {
                                            this.cornerWidthPx = parcel.readInt();
                                            if (ObjectUtils.bytesSince(parcel, start) < size) {
                                                this.cornerHeightPx = parcel.readInt();
                                                if (ObjectUtils.bytesSince(parcel, start) < size) {
                                                    this.colorARGB = parcel.readInt();
                                                    if (ObjectUtils.bytesSince(parcel, start) < size) {
                                                        this.colorOverlay = parcel.readInt();
                                                        if (ObjectUtils.bytesSince(parcel, start) < size) {
                                                            this.insetScale = parcel.readFloat();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // This guards the addition below. With start 100 and a size of
            // Integer.MAX_VALUE - 50, the sum would wrap negative, so this throws instead.
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            // Runs even when reading stopped early or threw, so the caller continues after the
            // whole record and skips trailing fields from a longer writer.
            parcel.setDataPosition(start + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Keep this order. New fields belong at the end, where readers that know fewer fields skip
        // them by size.
        int start = ObjectUtils.beginHeader(parcel);
        parcel.writeByte(this.eyeSelection);
        parcel.writeFloat(this.xOffset);
        parcel.writeFloat(this.yOffset);
        parcel.writeInt(this.widthPx);
        parcel.writeInt(this.heightPx);
        parcel.writeInt(this.lineThicknessPx);
        parcel.writeInt(this.cornerRadiusPx);
        parcel.writeInt(this.cornerWidthPx);
        parcel.writeInt(this.cornerHeightPx);
        parcel.writeInt(this.colorARGB);
        parcel.writeInt(this.colorOverlay);
        parcel.writeFloat(this.insetScale);
        ObjectUtils.finishHeader(parcel, start);
    }
}
