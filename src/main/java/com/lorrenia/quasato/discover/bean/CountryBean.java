/*
 * Holds one chart country as Gson reads it from JSON and lets it pass between Android components
 * as a Parcelable. writeToParcel writes name and then code, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. That order is the whole format, so a change
 * to one side needs the same change to the other.
 */
package com.lorrenia.quasato.discover.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A country that the charts can be filtered by: its shown name and its code. */
public class CountryBean implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("code")
    public String code;

    public CountryBean() {
    }

    protected CountryBean(Parcel in) {
        name = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountryBean> CREATOR = new Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel in) {
            return new CountryBean(in);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };
}
