/*
 * Holds one contest entry as Gson fills it, and passes it between components as a Parcelable. The
 * four fields go into the Parcel in one fixed order, and the Parcel constructor reads them back in
 * that order.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * The contest a recording takes part in: its label and page.
 */
public class ContestBean implements Parcelable {

    @SerializedName("promotion_id")
    public String promotion_id;

    @SerializedName("text")
    public String text;

    @SerializedName("url")
    public String url;

    @SerializedName("is_voting")
    public boolean is_voting;

    public ContestBean() {
    }

    protected ContestBean(Parcel in) {
        promotion_id = in.readString();
        text = in.readString();
        url = in.readString();
        // The boolean travels as one byte, which writeToParcel sets to 1 for true and 0 for false.
        // Any nonzero byte reads back as true.
        is_voting = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotion_id);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeByte((byte) (is_voting ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContestBean> CREATOR = new Creator<ContestBean>() {
        @Override
        public ContestBean createFromParcel(Parcel in) {
            return new ContestBean(in);
        }

        @Override
        public ContestBean[] newArray(int size) {
            return new ContestBean[size];
        }
    };
}
