/*
 * Wraps a list of BannerBean items so it can be passed through a Parcel. The only parceled data is
 * the typed list, which writeToParcel writes and the Parcel constructor reads back through
 * CREATOR.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.bean.BannerBean;

public class BannerEntityList extends ListEntity<BannerBean> {
    public static final Parcelable.Creator<BannerEntityList> CREATOR = new Parcelable.Creator<BannerEntityList>() {
        @Override
        public BannerEntityList createFromParcel(Parcel source) {
            return new BannerEntityList(source);
        }

        @Override
        public BannerEntityList[] newArray(int size) {
            return new BannerEntityList[size];
        }
    };

    public BannerEntityList() {
    }

    protected BannerEntityList(Parcel in) {
        // Reads back exactly what writeToParcel wrote, rebuilding each item with
        // BannerBean.CREATOR; a list written as null comes back as null.
        this.list = in.createTypedArrayList(BannerBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
