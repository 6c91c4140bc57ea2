/*
 * Holds a seat song list: its play order and its items. SeatGetSongListRes fills both from the
 * gateway reply. The companion object gives the Parcelable creator and the two play-order codes.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import android.os.Parcel
import android.os.Parcelable

class SeatSongInfo : Parcelable {
    /**
     * 歌单播放顺序
     */
    @JvmField
    var playWay: Int = 0

    /**
     * 歌曲列表
     */
    @JvmField
    var seatSongItems: MutableList<SeatSongItem>? = null


    /**
     * Example: playWay 1 gives true. A value of 0 (room owner plays) or any other value gives
     * false.
     */
    fun isAutoPlay(): Boolean {
        return playWay == PLAY_WAY_AUTO_PLAY
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }


    companion object CREATOR : Parcelable.Creator<SeatSongInfo> {
        override fun createFromParcel(parcel: Parcel): SeatSongInfo? {
            // Reads the marker int that writeToParcel writes. Non-zero gives a new instance with
            // default fields, and zero gives null.
            return if (parcel.readInt() != 0) SeatSongInfo() else null
        }

        override fun newArray(size: Int): Array<SeatSongInfo?> {
            return arrayOfNulls(size)
        }

        const val PLAY_WAY_PLAY_BY_ROOM_OWNER = 0

        const val PLAY_WAY_AUTO_PLAY = 1
    }


}
