/*
 * Tab entry with a name, url and key, filled by Gson and passed between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must keep the same field order: name, then
 * url, then key.
 */
package com.lorrenia.recorder.recorderlib.picksong.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PickSongTabBean() : Parcelable {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("key")
    var key: String? = null

    /**
     * Reads the fields in the order writeToParcel writes them, so reordering either side swaps
     * field values.
     */
    constructor(src: Parcel) : this() {
        name = src.readString()
        url = src.readString()
        key = src.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        dest.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickSongTabBean> = object : Parcelable.Creator<PickSongTabBean> {

            override fun createFromParcel(parcel: Parcel) =
                PickSongTabBean(parcel)

            override fun newArray(size: Int): Array<PickSongTabBean?> {
                return arrayOfNulls(size)
            }

        }
    }
}
