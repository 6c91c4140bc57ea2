/*
 * Extends the room experience totals with one increment event: its type, amount, time and message
 * id. The parent's three ints are parcelled first, then increment, type, incrementTime and msgId,
 * and the Parcel constructor must read them back in that same order.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RoomExpIncBean : RoomExpBean {

    /**
     * 经验值增长类型
     */
    @SerializedName("type")
    var type: String = ""

    /**
     * 增长的值
     */
    @SerializedName("increment")
    var increment = 0

    /**
     * 增长的时间
     */
    @SerializedName("increment_time")
    var incrementTime: Double = 0.0

    /**
     * 消息id
     */
    @SerializedName("msg_id")
    var msgId: Long = 0

    constructor() : super()

    /**
     * super(source) consumes total, free and cost before this body reads the subclass fields, and
     * reordering either side shifts every later value.
     */
    constructor(source: Parcel) : super(source) {
        increment = source.readInt()
        type = source.readString()
        incrementTime = source.readDouble()
        msgId = source.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the parent fields first so that the layout matches the Parcel constructor.
        super.writeToParcel(dest, flags)
        dest.writeInt(increment)
        dest.writeString(type)
        dest.writeDouble(incrementTime)
        dest.writeLong(msgId)
    }

    companion object {
        /**
         * 免费麦
         */
        const val TYPE_FREE = "f"

        /**
         * 付费麦
         */
        const val TYPE_COST = "c"

        @JvmField
        val CREATOR: Parcelable.Creator<RoomExpIncBean> = object : Parcelable.Creator<RoomExpIncBean> {
            override fun createFromParcel(source: Parcel): RoomExpIncBean {
                return RoomExpIncBean(source)
            }

            override fun newArray(size: Int): Array<RoomExpIncBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
