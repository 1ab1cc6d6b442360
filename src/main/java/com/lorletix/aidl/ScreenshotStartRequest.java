/*
 * Holds the options of a screenshot request so they can be sent in a Parcel. The options are the
 * target Surface, indicator, delay, package, multimodal and session fields, passthrough and
 * shutter-sound flags, a vertical offset and an eye byte. writeToParcel writes them in a fixed
 * order inside an ObjectUtils header. readFromParcel reads them in the same order, returns early
 * once the leading size is used up, and its finally block seeks to start plus size.
 * describeContents reports only the Surface's flags, since the Surface is the one Parcelable
 * field.
 */
package com.lorletix.aidl;

import app.broadcast.actions.ObjectUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

public class ScreenshotStartRequest implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScreenshotStartRequest createFromParcel(Parcel source) {
            ScreenshotStartRequest _aidl_v = new ScreenshotStartRequest();
            _aidl_v.readFromParcel(source);
            return _aidl_v;
        }

        @Override
        public ScreenshotStartRequest[] newArray(int size) {
            return new ScreenshotStartRequest[size];
        }
    };
    public byte eyeSelection;
    public boolean isShowIndicator;
    public boolean isSkipPassthrough;
    public boolean isPlayShutterSound;
    public String pkg;
    public Surface surface;
    public String sessionId;
    public boolean isMultiModal;
    public long delayS;
    public float yOffset;

    /**
     * The constructor does not set pkg, sessionId or surface, so they stay null; writeString and
     * writeTypedObject both accept null, so such a request can still be written.
     */
    public ScreenshotStartRequest() {
        this.isShowIndicator = false;
        this.delayS = 0;
        this.isMultiModal = false;
        this.isSkipPassthrough = false;
        this.isPlayShutterSound = false;
        this.yOffset = 0.0f;
        this.eyeSelection = 0;
    }

    @Override
    public int describeContents() {
        // Only the Surface can contribute content flags, and a null surface yields 0.
        return 0 | describeContents(this.surface);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ObjectUtils.beginHeader(dest);
        // This write order must stay in step with readFromParcel, because fields are matched
        // purely by position.
        dest.writeTypedObject(this.surface, flags);
        dest.writeBoolean(this.isShowIndicator);
        dest.writeLong(this.delayS);
        dest.writeString(this.pkg);
        dest.writeBoolean(this.isMultiModal);
        dest.writeString(this.sessionId);
        dest.writeBoolean(this.isSkipPassthrough);
        dest.writeBoolean(this.isPlayShutterSound);
        dest.writeFloat(this.yOffset);
        dest.writeByte(this.eyeSelection);
        ObjectUtils.finishHeader(dest, start);
    }

    public final void readFromParcel(Parcel source) {
        int start = source.dataPosition();
        int size = source.readInt();
        try {
            if (size < 4) {
                throw ObjectUtils.createParcelableException("Parcelable too small");
            }
            // A parcel from a writer that stops earlier leaves the trailing fields at their
            // constructor defaults, eyeSelection first, then yOffset, and so on back up the list.
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.surface = source.readTypedObject(Surface.CREATOR);
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.isShowIndicator = source.readBoolean();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            // delayS is a long, so it takes 8 bytes of the declared size, where each boolean
            // before it takes 4.
            this.delayS = source.readLong();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.pkg = source.readString();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.isMultiModal = source.readBoolean();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.sessionId = source.readString();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.isSkipPassthrough = source.readBoolean();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.isPlayShutterSound = source.readBoolean();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.yOffset = source.readFloat();
            if (ObjectUtils.bytesSince(source, start) >= size) {
                return;
            }
            this.eyeSelection = source.readByte();
        } finally {
            // Always jump to the end of the declared size, skipping any unread fields
            if (start > Integer.MAX_VALUE - size) {
                throw ObjectUtils.createParcelableException("Overflow in the size of parcelable");
            }
            // If the size was smaller than what was actually read, this moves the position back to
            // start plus size, so the declared size alone decides where the next value is found.
            source.setDataPosition(start + size);
        }
    }

    /**
     * Null and non-Parcelable values both return 0, so an absent Surface adds nothing to the
     * flags.
     */
    private int describeContents(Object object) {
        if (object == null) {
            return 0;
        }
        if (!(object instanceof Parcelable)) {
            return 0;
        }
        return ((Parcelable) object).describeContents();
    }
}
