/*
 * Parses a user's verification from JSON and passes it as a Parcelable, with the labels nested as
 * a typed list of UserVerifiedTitle. The Parcel holds the tagged type, then the description, then
 * the list, and the constructor reads them in that order.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** How a user is verified (1: blue, 2: red, 3..5: other kinds), with its labels and description. */
class VerifiedInfoModel() : Parcelable {
    @JvmField
    @SerializedName("type")
    var verifiedType: Int? = null

    @JvmField
    @SerializedName("desc")
    var verifiedDesc: String? = null

    @JvmField
    @SerializedName("labels")
    var userVerifiedLabels: MutableList<UserVerifiedTitle>? = null

    constructor(parcel: Parcel) : this() {
        verifiedType = parcel.readValue(Int::class.java.classLoader) as Int?
        verifiedDesc = parcel.readString()
        // writeTypedList writes a length of -1 for a null list, and createTypedArrayList turns
        // that back into null, so a missing list stays missing.
        userVerifiedLabels = parcel.createTypedArrayList(UserVerifiedTitle.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(verifiedType)
        parcel.writeString(verifiedDesc)
        parcel.writeTypedList(userVerifiedLabels)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VerifiedInfoModel> {
        override fun createFromParcel(parcel: Parcel) = VerifiedInfoModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<VerifiedInfoModel>(size)
    }
}
