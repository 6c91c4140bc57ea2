/*
 * Holds a room's experience totals (total, free and cost), which Gson fills from JSON through the
 * serialized names and which passes between Android components as a Parcelable. The Parcel
 * constructor reads the three ints in exactly the order that writeToParcel writes them.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 房间经验值
 */
open class RoomExpBean() : Parcelable {

    /**
     * 总的值
     */
    @SerializedName("total")
    var total = 0

    /**
     * 免费
     */
    @SerializedName("free")
    var free = 0

    /**
     * 付费的
     */
    @SerializedName("cost")
    var cost = 0

    /**
     * Subclasses call this constructor first, so their own fields follow these three ints in the
     * parcel.
     */
    constructor(source: Parcel) : this() {
        total = source.readInt()
        free = source.readInt()
        cost = source.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(total)
        dest.writeInt(free)
        dest.writeInt(cost)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomExpBean> = object : Parcelable.Creator<RoomExpBean> {
            override fun createFromParcel(source: Parcel): RoomExpBean {
                return RoomExpBean(source)
            }

            override fun newArray(size: Int): Array<RoomExpBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
