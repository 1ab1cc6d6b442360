/*
 * Packs the settings for starting a screen capture for a Parcel: the target Surface, three nested
 * parameter objects, an eye byte, an aspect/FOV float, a session id, a buffer-swap flag and a
 * vertical offset. writeToParcel writes them in a fixed order inside an ObjectUtils header.
 * readFromParcel reads them back in that order, and before each field it checks the bytes consumed
 * against the leading size. A new field therefore belongs at the end of both methods, so that
 * shorter parcels stop before it and leave it at its default.
 */
package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

public class ScreenCaptureStartRequest implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScreenCaptureStartRequest createFromParcel(Parcel source) {
            ScreenCaptureStartRequest _aidl_v = new ScreenCaptureStartRequest();
            _aidl_v.readFromParcel(source);
            return _aidl_v;
        }

        @Override
        public ScreenCaptureStartRequest[] newArray(int _aidl_size) {
            return new ScreenCaptureStartRequest[_aidl_size];
        }
    };
    public byte eyeSelection;
    /**
     * The nested objects and the Surface stay null unless read; writeTypedObject records null with
     * a marker, so null survives the round trip.
     */
    public FrameRateParameters frameRateParameters;
    public PrivacyParameters privacyParameters;
    public StabilizationParameters stabilizationParameters;
    public Surface surface;
    /**
     * These initial values are the ones kept when a parcel ends before the field is reached.
     */
    public float videoCaptureAspectRatioFovAdjust = 0.0f;
    public String captureSessionId = "";
    public boolean isAsyncBufferSwapEnabled = false;
    public float yOffset = 0.0f;

    @Override
    public final void writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
        int _aidl_start_pos = ObjectUtils.beginHeader(_aidl_parcel);
        // This order must match readFromParcel field for field, since the reader has no tags and
        // only follows position; the flag is passed through to each nested object.
        _aidl_parcel.writeTypedObject(this.surface, _aidl_flag);
        _aidl_parcel.writeTypedObject(this.stabilizationParameters, _aidl_flag);
        _aidl_parcel.writeTypedObject(this.privacyParameters, _aidl_flag);
        _aidl_parcel.writeByte(this.eyeSelection);
        _aidl_parcel.writeTypedObject(this.frameRateParameters, _aidl_flag);
        _aidl_parcel.writeFloat(this.videoCaptureAspectRatioFovAdjust);
        _aidl_parcel.writeString(this.captureSessionId);
        _aidl_parcel.writeBoolean(this.isAsyncBufferSwapEnabled);
        _aidl_parcel.writeFloat(this.yOffset);
        ObjectUtils.finishHeader(_aidl_parcel, _aidl_start_pos);
    }

    public final void readFromParcel(Parcel _aidl_parcel) {
        int _aidl_start_pos = _aidl_parcel.dataPosition();
        int _aidl_parcelable_size = _aidl_parcel.readInt();
        try {
            // A size below 4 cannot even cover the size int itself, so the parcel is rejected
            // before any field is read.
            if (_aidl_parcelable_size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            }
            // Each nested check reads the next field only while the bytes since start stay below
            // the size. If the size ends right after eyeSelection, the frameRateParameters check
            // fails and every later field keeps its default.
            if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                this.surface = _aidl_parcel.readTypedObject(Surface.CREATOR);
                if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                    this.stabilizationParameters = (StabilizationParameters) _aidl_parcel.readTypedObject(StabilizationParameters.CREATOR);
                    if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                        this.privacyParameters = (PrivacyParameters) _aidl_parcel.readTypedObject(PrivacyParameters.CREATOR);
                        if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                            this.eyeSelection = _aidl_parcel.readByte();
                            if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                                this.frameRateParameters = (FrameRateParameters) _aidl_parcel.readTypedObject(FrameRateParameters.CREATOR);
                                if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                                    this.videoCaptureAspectRatioFovAdjust = _aidl_parcel.readFloat();
                                    if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                                        this.captureSessionId = _aidl_parcel.readString();
                                        if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                                            this.isAsyncBufferSwapEnabled = _aidl_parcel.readBoolean();
                                            if (ObjectUtils.bytesSince(_aidl_parcel, _aidl_start_pos) < _aidl_parcelable_size) {
                                                this.yOffset = _aidl_parcel.readFloat();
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
            // Always jump to the end of the declared size, skipping any unread fields
            if (_aidl_start_pos > Integer.MAX_VALUE - _aidl_parcelable_size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            // Seeking to start plus size skips any fields a writer appended after yOffset, which
            // this class does not know how to read.
            _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
        }
    }

    /**
     * A null or non-Parcelable value counts as 0, so an unset nested field adds no flags.
     */
    private int describeContents(Object _aidl_object) {
        if (_aidl_object != null && (_aidl_object instanceof Parcelable)) {
            return ((Parcelable) _aidl_object).describeContents();
        }
        return 0;
    }

    @Override
    public int describeContents() {
        // The content flags of the Surface and of every nested Parcelable are ORed together, so a
        // bit any one of them reports, such as CONTENTS_FILE_DESCRIPTOR, is reported for the whole
        // request.
        return describeContents(this.surface) | describeContents(this.stabilizationParameters) | describeContents(this.privacyParameters) | describeContents(this.frameRateParameters);
    }
}
