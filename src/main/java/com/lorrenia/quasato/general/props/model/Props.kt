/*
 * Holds one props item parsed by Gson from the JSON keys in the SerializedName annotations, and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same field order: a long, three strings, a long, then a string.
 */
package com.lorrenia.quasato.general.props.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Props(@JvmField
                 @SerializedName("props_id")
                 var propsId: Long = 0,
                 @JvmField
                 @SerializedName("name")
                 var name: String? = null,
                 @JvmField
                 @SerializedName("cover_url")
                 var iconUrl: String? = null,
                 @SerializedName("file_url")
                 var pkgUrl: String? = null,
                 @JvmField
                 @SerializedName("use_num")
                 var useNum: Long = 0,
                 @JvmField
                 @SerializedName("version")
                 var version: String? = null) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later read.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(propsId)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(pkgUrl)
        parcel.writeLong(useNum)
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Android runtime finds it as the static creator when it
     * unparcels Props.
     */
    companion object CREATOR : Parcelable.Creator<Props> {
        override fun createFromParcel(parcel: Parcel): Props {
            return Props(parcel)
        }

        override fun newArray(size: Int): Array<Props?> {
            return arrayOfNulls(size)
        }
    }
}
