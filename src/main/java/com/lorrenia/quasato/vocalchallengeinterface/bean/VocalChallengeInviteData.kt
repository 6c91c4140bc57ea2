/*
 * Carries a vocal challenge invite's six strings through a Parcel, so it can travel between
 * components; the Parcel constructor reads fields in exactly the order that writeToParcel writes
 * them.
 */
package com.lorrenia.quasato.vocalchallengeinterface.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * What a vocal challenge invite shares: its text and link, the challenge's room, and who made it.
 */
class VocalChallengeInviteData(
    val shareDesc: String?,
    val linkUrl: String?,
    val roomId: String?,
    val creatorUserId: String?,
    val stageName: String?,
    val avatar: String?
) : Parcelable {

    /**
     * Changing the field order here or in writeToParcel alone would swap values, for example
     * putting linkUrl into shareDesc; a written null reads back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareDesc)
        parcel.writeString(linkUrl)
        parcel.writeString(roomId)
        parcel.writeString(creatorUserId)
        parcel.writeString(stageName)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds this object by the name CREATOR when it rebuilds an invite or an array of
     * invites.
     */
    companion object CREATOR : Parcelable.Creator<VocalChallengeInviteData> {
        override fun createFromParcel(parcel: Parcel): VocalChallengeInviteData = VocalChallengeInviteData(parcel)
        override fun newArray(size: Int): Array<VocalChallengeInviteData?> = arrayOfNulls(size)
    }
}
