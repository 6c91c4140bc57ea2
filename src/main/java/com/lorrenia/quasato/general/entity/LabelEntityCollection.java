/*
 * Makes a list of LabelBean items Parcelable: CREATOR calls the Parcel constructor, which refills
 * list in the format writeToParcel produced.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.bean.LabelBean;

public class LabelEntityCollection extends ListEntity<LabelBean> {
    public static final Parcelable.Creator<LabelEntityCollection> CREATOR = new Parcelable.Creator<LabelEntityCollection>() {
        @Override
        public LabelEntityCollection createFromParcel(Parcel source) {
            return new LabelEntityCollection(source);
        }

        @Override
        public LabelEntityCollection[] newArray(int size) {
            return new LabelEntityCollection[size];
        }
    };

    public LabelEntityCollection() {
    }

    protected LabelEntityCollection(Parcel in) {
        // The parcel contents must match writeToParcel exactly, so a field added here has to be
        // written there in the same order.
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
