package com.lorletix.vrnotifications.properties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes the notification an action belongs to. Action intents carry it to their receiver
 * ("notification_properties" for destination actions, "notif_properties" for raw actions).
 */
public class NotificationsProperties implements Parcelable {
  /** The notification type, re-sent as "oculus_notification_type". */
  public String mType;
  /** The notification's custom data JSON, re-sent as "extra_custom_data" when non-empty. */
  public String mCustomDataString;

  public NotificationsProperties(String type, String customDataString) {
    mType = type;
    mCustomDataString = customDataString;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mType);
    dest.writeString(mCustomDataString);
  }

  public static final Creator<NotificationsProperties> CREATOR =
      new Creator<NotificationsProperties>() {
        @Override
        public NotificationsProperties createFromParcel(Parcel in) {
          return new NotificationsProperties(in.readString(), in.readString());
        }

        @Override
        public NotificationsProperties[] newArray(int size) {
          return new NotificationsProperties[size];
        }
      };
}
