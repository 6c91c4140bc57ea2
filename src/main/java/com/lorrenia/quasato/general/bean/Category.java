/*
 * Holds one category's id and name as Gson fills them, and makes it a Parcelable. The Parcel
 * constructor reads the two strings back in the order writeToParcel writes them, id first.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A song category tag on a recording.
 */
public class Category implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * RecordingBean uses this creator through createTypedArrayList to rebuild its categories list.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
