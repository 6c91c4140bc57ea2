/*
 * Holds the ranking tag on a recording, its rank type and text, as Gson fills it, and carries it
 * as a Parcelable. The int goes first and the string second in both Parcel methods.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A ranking that a recording holds (shown as a tag on its page).
 */
public class RecordingRankTagBean implements Parcelable {

    @SerializedName("rank_type")
    public int rankType;

    @SerializedName("text")
    public String text;

    public RecordingRankTagBean() {
    }

    protected RecordingRankTagBean(Parcel in) {
        rankType = in.readInt();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rankType);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recordings reads rankTagInfo with readParcelable, and that call reaches this creator to
     * rebuild the tag.
     */
    public static final Creator<RecordingRankTagBean> CREATOR = new Creator<RecordingRankTagBean>() {
        @Override
        public RecordingRankTagBean createFromParcel(Parcel in) {
            return new RecordingRankTagBean(in);
        }

        @Override
        public RecordingRankTagBean[] newArray(int size) {
            return new RecordingRankTagBean[size];
        }
    };
}
