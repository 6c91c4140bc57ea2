/*
 * Lets a LabelBean list cross a Parcel boundary: writeToParcel writes the typed list, and CREATOR
 * rebuilds the object from it.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.bean.LabelBean;

public class LabelEntityList extends ListEntity<LabelBean> {
    public static final Parcelable.Creator<LabelEntityList> CREATOR = new Parcelable.Creator<LabelEntityList>() {
        @Override
        public LabelEntityList createFromParcel(Parcel source) {
            return new LabelEntityList(source);
        }

        @Override
        public LabelEntityList[] newArray(int size) {
            return new LabelEntityList[size];
        }
    };

    public LabelEntityList() {
    }

    protected LabelEntityList(Parcel in) {
        // Nothing else is read, so any field added to this class is lost on parceling unless both
        // sides handle it.
        this.list = in.createTypedArrayList(LabelBean.CREATOR);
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
