package com.lorrenia.chatlib.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The app's own fields that a chat message carries beside its content (as JSON in the message's
 * extra): how its notification shows, and the user whose info a group's members should fetch again.
 */
public class MessageExtra implements Parcelable {

    /** Whether the message is notified even while its chat is not open. */
    @SerializedName("is_show_global_notification")
    public boolean isShowGlobalNotification;

    @SerializedName("target_image")
    public String targetImage;

    @SerializedName("notification_title")
    public String notificationTitle;

    /** The group member whose role or title changed. */
    @SerializedName("refresh_user")
    public String refreshUser;

    public MessageExtra() {
    }

    protected MessageExtra(Parcel in) {
        isShowGlobalNotification = in.readInt() != 0;
        targetImage = in.readString();
        notificationTitle = in.readString();
        refreshUser = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isShowGlobalNotification ? 1 : 0);
        dest.writeString(targetImage);
        dest.writeString(notificationTitle);
        dest.writeString(refreshUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageExtra> CREATOR = new Creator<MessageExtra>() {
        @Override
        public MessageExtra createFromParcel(Parcel in) {
            return new MessageExtra(in);
        }

        @Override
        public MessageExtra[] newArray(int size) {
            return new MessageExtra[size];
        }
    };
}
