/*
 * Holds one verified label's text, parsed by Gson and passed as a Parcelable holding a single
 * string.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One label of a verified user. */
class UserVerifiedTitle() : Parcelable {

    @JvmField
    @SerializedName("text")
    var text: String = ""

    constructor(parcel: Parcel) : this() {
        // A null string in the Parcel becomes empty text, so text is never null after
        // unparcelling.
        text = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserVerifiedTitle> {
        override fun createFromParcel(parcel: Parcel) = UserVerifiedTitle(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserVerifiedTitle>(size)
    }
}
