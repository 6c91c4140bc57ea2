package com.lorrenia.quasato.sing.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A tab of the sing pages: its title, its key (which page it opens), a badge count, whether it is
 * new, and the url its list loads from.
 */
class TabBean(
    @SerializedName("name") var name: String? = null,
    @SerializedName("key") var key: String? = null,
    @SerializedName("badge") var badge: Int = 0,
    @SerializedName("is_new") var isNew: Boolean = false,
    @SerializedName("url") var url: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt() != 0, parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(key)
        parcel.writeInt(badge)
        parcel.writeInt(if (isNew) 1 else 0)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TabBean> {
        override fun createFromParcel(parcel: Parcel): TabBean = TabBean(parcel)
        override fun newArray(size: Int): Array<TabBean?> = arrayOfNulls(size)
    }
}
