/*
 * Carries the usher link and room type from JSON and through a Parcel, written as a string
 * followed by an int.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The room a user ushers to: its link and kind (1: party, 0: live). */
class UsherUserBean() : Parcelable {

    @JvmField
    @SerializedName("url")
    var url: String? = null

    @JvmField
    @SerializedName("room_type")
    var roomType: Int = 0

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        // This read must follow the string read above, matching the order in writeToParcel. A
        // room_type missing from the JSON leaves 0.
        roomType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(roomType)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UsherUserBean> {
        override fun createFromParcel(parcel: Parcel) = UsherUserBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UsherUserBean>(size)
    }
}
