/*
 * Holds one song entry on a seat: who requested it, which song, its length and its status.
 * parseProto fills it from a SeatProto.SongItemProto, and it can be passed through a Parcel.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.framework.smgateway.proto.SeatProto

class SeatSongItem : Parcelable {
    @JvmField
    var seatId: Int = 1
    @JvmField
    var userId: Long = 0L
    @JvmField
    var userName: String? = null
    @JvmField
    var singId: Int = 0
    @JvmField
    var songId: Long = 0L
    @JvmField
    var songName: String? = null
    @JvmField
    var songDuration: Int = 0
    @JvmField
    var status: Int = 0

    /**
     * Copies all eight fields from the proto and returns this, so a new item can be built and
     * filled in one expression, as SeatGetSongListRes does. Protobuf string getters return an
     * empty string when a field is unset, so userName and songName are non-null afterwards.
     */
    fun parseProto(item: SeatProto.SongItemProto): SeatSongItem {
        this.seatId = item.seatId
        this.userId = item.userId
        this.userName = item.userName
        this.singId = item.singId
        this.songId = item.songId
        this.songName = item.songName
        this.songDuration = item.songDuration
        this.status = item.status
        return this
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }


    companion object CREATOR : Parcelable.Creator<SeatSongItem> {
        override fun createFromParcel(parcel: Parcel): SeatSongItem? {
            // A non-zero marker gives a new item with default fields, and zero gives null.
            return if (parcel.readInt() != 0) SeatSongItem() else null
        }

        override fun newArray(size: Int): Array<SeatSongItem?> {
            return arrayOfNulls(size)
        }
    }


}
