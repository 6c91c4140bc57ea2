/*
 * Carries a family role parsed from JSON and passed as a Parcelable. The role id goes through
 * writeInt, so it is 0 when unset and never null, while the name may be null.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The role of a user in its family. */
class UserFamilyRole() : Parcelable {

    @JvmField
    @SerializedName("role_id")
    var roleId: Int = 0

    @JvmField
    @SerializedName("role_name")
    var roleName: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads the fields in the same order that writeToParcel writes them.
        roleId = parcel.readInt()
        roleName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(roleId)
        parcel.writeString(roleName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserFamilyRole> {
        override fun createFromParcel(parcel: Parcel) = UserFamilyRole(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserFamilyRole>(size)
    }
}
