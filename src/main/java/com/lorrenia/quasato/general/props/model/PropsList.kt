/*
 * Wraps the "data" array of a JSON response as a list of Props and parcels it. The list is written
 * as a presence flag (1 or 0), then its size, then each Props, and createFromParcel reads it back
 * in that order. A null list stays null, and an empty list comes back empty.
 */
package com.lorrenia.quasato.general.props.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PropsList(
    @JvmField
    @SerializedName("data")
    var propsList: List<Props>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = propsList
        if (propsList != null) {
            parcel.writeInt(1)
            parcel.writeInt(list!!.size)
            for (props in list) {
                parcel.writeParcelable(props, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PropsList> {
        override fun createFromParcel(parcel: Parcel): PropsList {
            var list: MutableList<Props>? = null
            // A zero flag means the list was null, so no size is read and PropsList(null) is
            // returned.
            if (parcel.readInt() != 0) {
                var length = parcel.readInt()
                list = ArrayList(length)
                // Counts down from the stored size: a size of 3 reads three Props. readParcelable
                // uses this class's loader to find Props.CREATOR.
                while (length != 0) {
                    list.add(parcel.readParcelable<Props>(PropsList::class.java.classLoader)!!)
                    length--
                }
            }
            return PropsList(list)
        }

        override fun newArray(size: Int): Array<PropsList?> {
            return arrayOfNulls(size)
        }
    }
}
