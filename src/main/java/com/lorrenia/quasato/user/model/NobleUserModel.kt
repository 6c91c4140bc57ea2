/*
 * Holds a user's noble privileges as Gson reads them and moves them through Parcels;
 * RecommendFriendItem carries one under noble_privilege. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so a new field must go in at the same position
 * in both.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The noble (paid rank) privileges of a user. */
class NobleUserModel() : Parcelable {

    @JvmField
    @SerializedName("is_open_noble")
    var isOpenNoble: Boolean = false

    @JvmField
    @SerializedName("noble_id")
    var nobleId: String? = null

    @JvmField
    @SerializedName("noble_image")
    var nobleImage: String? = null

    @JvmField
    @SerializedName("icon_url")
    var iconUrl: String? = null

    @JvmField
    @SerializedName("noble_url")
    var nobleUrl: String? = null

    constructor(parcel: Parcel) : this() {
        // The flag is stored as the byte 1 or 0, and any non-zero byte reads back as true.
        isOpenNoble = parcel.readByte() != 0.toByte()
        nobleId = parcel.readString()
        nobleImage = parcel.readString()
        iconUrl = parcel.readString()
        nobleUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isOpenNoble) 1 else 0)
        parcel.writeString(nobleId)
        parcel.writeString(nobleImage)
        parcel.writeString(iconUrl)
        parcel.writeString(nobleUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NobleUserModel> {
        override fun createFromParcel(parcel: Parcel) = NobleUserModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<NobleUserModel>(size)
    }
}
