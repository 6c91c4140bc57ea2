/*
 * Holds the name colours and their privilege id as Gson fields, all nullable strings. They are
 * flattened into a Parcel as three strings.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The two colours of a highlighted user name. */
class UserNameColorModel() : Parcelable {

    @JvmField
    @SerializedName("base_color")
    var baseColor: String? = null

    @JvmField
    @SerializedName("light_color")
    var lightColor: String? = null

    @JvmField
    @SerializedName("privilege_id")
    var privilegeId: String? = null

    constructor(parcel: Parcel) : this() {
        // Parcel fields carry no names. Any change to this order needs the same change in
        // writeToParcel.
        baseColor = parcel.readString()
        lightColor = parcel.readString()
        privilegeId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(baseColor)
        parcel.writeString(lightColor)
        parcel.writeString(privilegeId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserNameColorModel> {
        override fun createFromParcel(parcel: Parcel) = UserNameColorModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserNameColorModel>(size)
    }
}
