/*
 * Holds a post's source as three Gson-read strings and parcels them field by field. The Parcel
 * constructor reads title, text and deepLink in the order writeToParcel writes them. All three are
 * strings, so if the two orders differed nothing would throw, but each value would land in the
 * wrong field.
 */
package com.lorrenia.quasato.general.bean.tweet;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * Where a post came from (a family, say): its title, text and link.
 */
public class FromBean implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("deep_link")
    public String deepLink;

    public FromBean() {
    }

    protected FromBean(Parcel in) {
        // Must mirror writeToParcel: title, then text, then deepLink.
        title = in.readString();
        text = in.readString();
        deepLink = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(deepLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FromBean> CREATOR = new Creator<FromBean>() {
        @Override
        public FromBean createFromParcel(Parcel in) {
            // Rebuilds the bean through the protected Parcel constructor.
            return new FromBean(in);
        }

        @Override
        public FromBean[] newArray(int size) {
            return new FromBean[size];
        }
    };
}
