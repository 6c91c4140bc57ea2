/*
 * A mutable parcelable place. writeToParcel and the private Parcel constructor must keep the same
 * field order: three strings, two nullable doubles, then the address. CREATOR rebuilds instances
 * through that constructor.
 */
package com.lorrenia.common.location

import android.os.Parcel
import android.os.Parcelable

/**
 * A place: its name and city parts as shown to the user, and its coordinates once known.
 */
class LocationInfo(
    var name: String?,
    var city: String?,
    var subCity: String?,
    var latitude: Double?,
    var longitude: Double?,
    var address: String?
) : Parcelable {

    /**
     * For a bare fix: coordinates only, with every text field null.
     */
    constructor(latitude: Double, longitude: Double) : this(null, null, null, latitude, longitude, null)

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(city)
        parcel.writeString(subCity)
        // writeValue records the value's type, so a null latitude reads back as null rather than
        // 0.0.
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
        parcel.writeString(address)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LocationInfo> {
        override fun createFromParcel(parcel: Parcel): LocationInfo = LocationInfo(parcel)
        override fun newArray(size: Int): Array<LocationInfo?> = arrayOfNulls(size)
    }
}
