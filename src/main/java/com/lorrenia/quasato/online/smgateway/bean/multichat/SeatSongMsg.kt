/*
 * Holds a pushed seat song event: the operation code, the user who acted and the song item it
 * concerns. It can be passed through a Parcel.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import android.os.Parcel
import android.os.Parcelable

/**
 * 串麦点歌点歌推送
 */
class SeatSongMsg : Parcelable {
    /**
     * 操作类型
     */
    @JvmField
    var op: Int = 0

    /**
     * 操作人
     */
    @JvmField
    var opUid: Long = 0L

    /**
     * 歌曲信息
     */
    @JvmField
    var seatSongItem: SeatSongItem? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }


    companion object CREATOR : Parcelable.Creator<SeatSongMsg> {
        override fun createFromParcel(parcel: Parcel): SeatSongMsg? {
            // A non-zero marker gives a new message with default fields, and zero gives null.
            return if (parcel.readInt() != 0) SeatSongMsg() else null
        }

        override fun newArray(size: Int): Array<SeatSongMsg?> {
            return arrayOfNulls(size)
        }
    }


}
