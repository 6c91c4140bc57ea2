/*
 * Parcelable wrapper for a VocalCardBean list; CREATOR rebuilds it from a Parcel, and
 * writeToParcel writes the list as its only content.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.bean.VocalCardBean;

public class VocalCardEntity extends ListEntity<VocalCardBean> {
    public static final Parcelable.Creator<VocalCardEntity> CREATOR = new Parcelable.Creator<VocalCardEntity>() {
        @Override
        public VocalCardEntity createFromParcel(Parcel source) {
            return new VocalCardEntity(source);
        }

        @Override
        public VocalCardEntity[] newArray(int size) {
            return new VocalCardEntity[size];
        }
    };

    public VocalCardEntity() {
    }

    protected VocalCardEntity(Parcel in) {
        // Order and format must match writeToParcel; an empty list round-trips as empty, and a
        // null list as null.
        this.list = in.createTypedArrayList(VocalCardBean.CREATOR);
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
