/*
 * Carries a list of LiveKtvBean items through a Parcel, writing only the typed list and rebuilding
 * it through CREATOR and the Parcel constructor.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.bean.LiveKtvBean;

public class LiveKtvEntity extends ListEntity<LiveKtvBean> {
    public static final Parcelable.Creator<LiveKtvEntity> CREATOR = new Parcelable.Creator<LiveKtvEntity>() {
        @Override
        public LiveKtvEntity createFromParcel(Parcel source) {
            return new LiveKtvEntity(source);
        }

        @Override
        public LiveKtvEntity[] newArray(int size) {
            return new LiveKtvEntity[size];
        }
    };

    public LiveKtvEntity() {
    }

    protected LiveKtvEntity(Parcel in) {
        // Each element is rebuilt through LiveKtvBean.CREATOR, so that bean must itself be
        // Parcelable with a matching creator.
        this.list = in.createTypedArrayList(LiveKtvBean.CREATOR);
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
