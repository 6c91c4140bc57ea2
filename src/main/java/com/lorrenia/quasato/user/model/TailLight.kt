/*
 * Holds one badge that Gson fills from the JSON keys above and that travels between components as
 * a Parcelable. The Parcel constructor reads the fields in the order writeToParcel writes them, so
 * the two must change together.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One tail light (badge) after a user name; icon and background are relative to the entry's prefix. */
class TailLight() : Parcelable {

    @JvmField
    @SerializedName("weight")
    var weight: Int? = null

    @JvmField
    @SerializedName("icon")
    var icon: String? = null

    @JvmField
    @SerializedName("background")
    var background: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue, which stores a type tag first, so a null weight comes
        // back as null rather than 0.
        weight = parcel.readValue(Int::class.java.classLoader) as Int?
        icon = parcel.readString()
        background = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(weight)
        parcel.writeString(icon)
        parcel.writeString(background)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TailLight> {
        override fun createFromParcel(parcel: Parcel) = TailLight(parcel)
        override fun newArray(size: Int) = arrayOfNulls<TailLight>(size)
    }
}
