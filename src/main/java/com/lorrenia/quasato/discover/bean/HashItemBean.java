/*
 * Holds one entry of the hashtag chart, read by Gson into public fields and passed between
 * components as a Parcelable. writeToParcel writes name, count and url, and the Parcel constructor
 * reads them back in that order, so the two sides change together.
 */
package com.lorrenia.quasato.discover.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A trending hashtag: its text, how many posts use it, and the URL of its page. */
public class HashItemBean implements Parcelable {
    @SerializedName("name")
    public String name;
    /**
     * The count travels as a long, and a JSON entry without a count keeps it at 0.
     */
    @SerializedName("count")
    public long count;
    @SerializedName("url")
    public String url;

    public HashItemBean() {
    }

    protected HashItemBean(Parcel in) {
        name = in.readString();
        count = in.readLong();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(count);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HashItemBean> CREATOR = new Creator<HashItemBean>() {
        @Override
        public HashItemBean createFromParcel(Parcel in) {
            return new HashItemBean(in);
        }

        @Override
        public HashItemBean[] newArray(int size) {
            return new HashItemBean[size];
        }
    };
}
