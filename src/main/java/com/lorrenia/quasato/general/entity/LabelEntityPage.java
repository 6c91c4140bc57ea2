/*
 * Parcelable list of LabelBean items; the no-arg constructor leaves list null until a caller
 * assigns it.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.quasato.general.bean.LabelBean;

public class LabelEntityPage extends ListEntity<LabelBean> {
    public static final Parcelable.Creator<LabelEntityPage> CREATOR = new Parcelable.Creator<LabelEntityPage>() {
        @Override
        public LabelEntityPage createFromParcel(Parcel source) {
            return new LabelEntityPage(source);
        }

        @Override
        public LabelEntityPage[] newArray(int size) {
            return new LabelEntityPage[size];
        }
    };

    public LabelEntityPage() {
    }

    protected LabelEntityPage(Parcel in) {
        // Reading and writing must stay symmetric; a list written as null is read back as null,
        // and an empty list comes back empty.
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
