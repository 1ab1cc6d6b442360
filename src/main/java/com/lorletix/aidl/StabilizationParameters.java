/*
 * Carries a capture request's stabilization settings across binder as a size-prefixed record.
 * writeToParcel reserves an int with beginHeader, writes the eight fields, then finishHeader fills
 * in the byte count. readFromParcel reads that count and stops as soon as the record ends, so a
 * shorter record still parses. It then seeks to the declared end, so a longer record is skipped
 * past its unknown tail.
 */
package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stabilization settings of a capture start request, in the size-prefixed record its siblings
 * use. The fields are written in the order the service hands them on; all default to off or 0,
 * which is what the service uses when a request carries none.
 */
public class StabilizationParameters implements Parcelable {
    public boolean rotationRollAngleStabilEnabled = false;
    public float stabilZeroRollDegrees = 0.0f;
    public float stabilZeroRollSmooth = 0.0f;
    public boolean rotation3DoFStabilEnabled = false;
    public float stabilSlerpSpeed = 0.0f;
    public float stabilDeadZoneSpeedPerc = 0.0f;
    public float stabilDeadZoneAngularRadius = 0.0f;
    public float stabilFOVCropDegrees = 0.0f;

    /**
     * The creator builds a default instance and lets readFromParcel fill it, so fields missing
     * from the record keep their defaults.
     */
    public static final Parcelable.Creator CREATOR = new  Parcelable.Creator() {
        @Override
        public StabilizationParameters createFromParcel(Parcel parcel) {
            StabilizationParameters stabilizationParameters = new StabilizationParameters();
            stabilizationParameters.readFromParcel(parcel);
            return stabilizationParameters;
        }

        @Override
        public StabilizationParameters[] newArray(int size) {
            return new StabilizationParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads a size-prefixed record: a field that a shorter record leaves out keeps its default,
     * and the position ends at the record's declared end.
     */
    public final void readFromParcel(Parcel parcel) {
        // start points at the size int itself, so the declared size includes the 4-byte header.
        int start = parcel.dataPosition();
        int size = parcel.readInt();
        try {
            // A record must at least hold its own 4-byte size, so anything smaller is refused as
            // corrupt; the finally block still moves the position.
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            }
            // Each check compares the bytes consumed since start with the declared size. With size
            // 12, the record holds the header, the boolean (4 bytes in a parcel) and one float, so
            // reading stops after stabilZeroRollDegrees.
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.rotationRollAngleStabilEnabled = parcel.readBoolean();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.stabilZeroRollDegrees = parcel.readFloat();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.stabilZeroRollSmooth = parcel.readFloat();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.rotation3DoFStabilEnabled = parcel.readBoolean();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.stabilSlerpSpeed = parcel.readFloat();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.stabilDeadZoneSpeedPerc = parcel.readFloat();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.stabilDeadZoneAngularRadius = parcel.readFloat();
            if (ObjectUtils.bytesSince(parcel, start) >= size) {
                return;
            }
            this.stabilFOVCropDegrees = parcel.readFloat();
        } finally {
            // This runs even after an early return or a throw. With start 100 and size
            // Integer.MAX_VALUE, start + size would wrap, so it is refused.
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            // Jumps to the declared end, which skips any trailing fields this reader does not
            // know.
            parcel.setDataPosition(start + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match readFromParcel's order exactly, or values would land in
        // the wrong fields.
        int start = ObjectUtils.beginHeader(parcel);
        parcel.writeBoolean(this.rotationRollAngleStabilEnabled);
        parcel.writeFloat(this.stabilZeroRollDegrees);
        parcel.writeFloat(this.stabilZeroRollSmooth);
        parcel.writeBoolean(this.rotation3DoFStabilEnabled);
        parcel.writeFloat(this.stabilSlerpSpeed);
        parcel.writeFloat(this.stabilDeadZoneSpeedPerc);
        parcel.writeFloat(this.stabilDeadZoneAngularRadius);
        parcel.writeFloat(this.stabilFOVCropDegrees);
        // Fills in the size; with all eight fields it is 36 bytes: the 4-byte header, two 4-byte
        // booleans and six floats.
        ObjectUtils.finishHeader(parcel, start);
    }
}
