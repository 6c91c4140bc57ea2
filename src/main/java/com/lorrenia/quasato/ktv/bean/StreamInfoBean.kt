/*
 * Holds one stream's three strings, which Gson fills from the JSON keys type, region and info, and
 * which Android passes between components as a Parcelable through CREATOR.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One of a room's streams: its kind ("kaxroom"), its region, and the stream's addresses as the JSON
 * text that StreamInfoUtils parses.
 */
class StreamInfoBean() : Parcelable {
    @JvmField
    @SerializedName("type")
    var type: String? = null

    @JvmField
    @SerializedName("region")
    var region: String? = null

    @JvmField
    @SerializedName("info")
    var info: String? = null

    /**
     * Reads the strings back in the order writeToParcel wrote them (type, region, info); a change
     * to one order must be made in the other as well, or the fields come back swapped.
     */
    constructor(src: Parcel) : this() {
        type = src.readString()
        region = src.readString()
        info = src.readString()
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeString(type)
        dst.writeString(region)
        dst.writeString(info)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StreamInfoBean> = object : Parcelable.Creator<StreamInfoBean> {
            override fun createFromParcel(src: Parcel): StreamInfoBean = StreamInfoBean(src)

            override fun newArray(size: Int): Array<StreamInfoBean?> = arrayOfNulls(size)
        }
    }
}
