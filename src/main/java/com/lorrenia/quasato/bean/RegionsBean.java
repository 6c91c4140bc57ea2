package com.lorrenia.quasato.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.discover.bean.CountryBean;

/**
 * The regions that charts can be filtered by; location is the region picked (handed to the
 * country picker so that it starts from it).
 */
public class RegionsBean implements Parcelable {
    @SerializedName("location")
    public CountryBean location;

    public RegionsBean() {
    }

    protected RegionsBean(Parcel in) {
        location = in.readParcelable(CountryBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegionsBean> CREATOR = new Creator<RegionsBean>() {
        @Override
        public RegionsBean createFromParcel(Parcel in) {
            return new RegionsBean(in);
        }

        @Override
        public RegionsBean[] newArray(int size) {
            return new RegionsBean[size];
        }
    };
}
