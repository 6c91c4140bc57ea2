/*
 * Wraps a single room mode int taken from the room_mode JSON key and parcels it as one int, so the
 * Parcel constructor and writeToParcel must stay in step if fields are added.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RoomModeBean(
        @SerializedName("room_mode")
        var roomMode: Int = 0) : Parcelable {
    /**
     * Reads back the single int that writeToParcel writes.
     */
    constructor(src: Parcel) : this(
            src.readInt()
    )

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(roomMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomModeBean> {
            override fun createFromParcel(src: Parcel): RoomModeBean {
                return RoomModeBean(src)
            }

            override fun newArray(size: Int): Array<RoomModeBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
