/*
 * Gson fills type from the "type" key, and the Parcelable side carries just that one string, which
 * lets LiveModel write and read its stream_info list as a typed list.
 */
package com.lorrenia.quasato.live.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One stream that a live is published on: its engine type ("kax", "zego", "zorro", "3T"...).
 */
class StreamInfoModel() : Parcelable {
    @SerializedName("type")
    @JvmField
    var type: String? = null

    /**
     * Reads back the single string that writeToParcel writes; a null type stays null.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "StreamInfoModel(type=$type)"

    companion object CREATOR : Parcelable.Creator<StreamInfoModel> {
        override fun createFromParcel(parcel: Parcel) = StreamInfoModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<StreamInfoModel>(size)
    }
}
