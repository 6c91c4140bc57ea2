/*
 * Wraps a nullable VIP level that Gson parses and that is passed as a Parcelable.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The VIP level of a user. */
class UserVipLevelInfo() : Parcelable {

    @JvmField
    @SerializedName("level")
    var level: Int? = null

    constructor(parcel: Parcel) : this() {
        // writeValue tags the value's type, so readValue gives back null when no level was set,
        // where readInt would give 0.
        level = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(level)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserVipLevelInfo> {
        override fun createFromParcel(parcel: Parcel) = UserVipLevelInfo(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserVipLevelInfo>(size)
    }
}
