package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A tab of a profile: its kind (key), the kind of cells it lists, its title, and whether it opens first.
 */
public class TabBean implements Parcelable {

    @SerializedName("name")
    public String name;

    @SerializedName("key")
    public TabType key;

    @SerializedName("cell_type")
    public CellType celltype;

    @SerializedName("default")
    public Boolean isDefault;

    public TabBean() {
    }

    protected TabBean(Parcel in) {
        name = in.readString();
        key = (TabType) in.readSerializable();
        celltype = (CellType) in.readSerializable();
        isDefault = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /** Whether the tab is the one selected first. */
    public Boolean getDefault() {
        return isDefault;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(key);
        dest.writeSerializable(celltype);
        dest.writeValue(isDefault);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabBean> CREATOR = new Creator<TabBean>() {
        @Override
        public TabBean createFromParcel(Parcel in) {
            return new TabBean(in);
        }

        @Override
        public TabBean[] newArray(int size) {
            return new TabBean[size];
        }
    };
}
