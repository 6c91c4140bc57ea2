/*
 * Holds one label as Gson fills it, and carries it as a Parcelable. The Parcel constructor and
 * writeToParcel share one field order, in which the boolean showBadge goes as a byte between value
 * and url.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A label (entry) of a page: its text, icon, background, link and the kind it stands for (value).
 */
public class LabelBean implements Parcelable {

    @SerializedName("text")
    public String text;

    @SerializedName("icon")
    public String icon;

    @SerializedName("back_image")
    public String backImage;

    @SerializedName("value")
    public String value;

    @SerializedName("show_badge")
    public boolean showBadge;

    @SerializedName("url")
    public String url;

    public LabelBean() {
    }

    /**
     * In this order url comes after the badge byte, as it does in writeToParcel. Moving either
     * line alone shifts every read after it.
     */
    protected LabelBean(Parcel in) {
        text = in.readString();
        icon = in.readString();
        backImage = in.readString();
        value = in.readString();
        // writeToParcel writes 1 for true and 0 for false, and this read treats any nonzero byte
        // as true.
        showBadge = in.readByte() != 0;
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(icon);
        dest.writeString(backImage);
        dest.writeString(value);
        dest.writeByte((byte) (showBadge ? 1 : 0));
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LabelBean> CREATOR = new Creator<LabelBean>() {
        @Override
        public LabelBean createFromParcel(Parcel in) {
            return new LabelBean(in);
        }

        @Override
        public LabelBean[] newArray(int size) {
            return new LabelBean[size];
        }
    };
}
