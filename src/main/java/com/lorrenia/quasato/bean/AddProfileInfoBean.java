package com.lorrenia.quasato.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One education or career entry of a profile, as sent to the add/edit/delete calls and handed to
 * the editing page. index is the entry's id on the server (empty for a new entry).
 */
public class AddProfileInfoBean implements Parcelable {

    public String index;
    public String name;
    public String position;
    public String date_start;
    public String date_end;

    public AddProfileInfoBean() {
    }

    /** Reads the fields in the order that {@link #writeToParcel} writes them. */
    public AddProfileInfoBean(Parcel in) {
        index = in.readString();
        name = in.readString();
        position = in.readString();
        date_start = in.readString();
        date_end = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(index);
        dest.writeString(name);
        dest.writeString(position);
        dest.writeString(date_start);
        dest.writeString(date_end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddProfileInfoBean> CREATOR = new Creator<AddProfileInfoBean>() {
        @Override
        public AddProfileInfoBean createFromParcel(Parcel in) {
            return new AddProfileInfoBean(in);
        }

        @Override
        public AddProfileInfoBean[] newArray(int size) {
            return new AddProfileInfoBean[size];
        }
    };
}
