/*
 * Describes the room as Gson-parsed fields and flattens it into a Parcel as two strings and then a
 * byte. The Parcel constructor reads them back in that order.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The live or party room a user is in. */
class UserRoomModel() : Parcelable {

    /**
     * This is a string here, while UsherUserBean keeps its room type as an Int.
     */
    @JvmField
    @SerializedName("room_type")
    var roomType: String? = null

    @JvmField
    @SerializedName("room_id")
    var roomId: String? = null

    @JvmField
    @SerializedName("is_show")
    var isShow: Boolean = false

    constructor(parcel: Parcel) : this() {
        roomType = parcel.readString()
        roomId = parcel.readString()
        // writeToParcel stores the flag as a byte of 1 or 0, and any nonzero byte reads back as
        // true.
        isShow = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomType)
        parcel.writeString(roomId)
        parcel.writeByte(if (isShow) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserRoomModel> {
        override fun createFromParcel(parcel: Parcel) = UserRoomModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserRoomModel>(size)
    }
}
