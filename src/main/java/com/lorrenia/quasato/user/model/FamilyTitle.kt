/*
 * Pairs a numeric title id with an optional name, mapped by Gson and made Parcelable. The id is
 * written as an int before the name, and createFromParcel reads the two back in that order.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FamilyTitle(@SerializedName("title_id") val titleId: Int, @SerializedName("title_name") val titleName: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleId)
        parcel.writeString(titleName)
    }

    companion object CREATOR : Parcelable.Creator<FamilyTitle> {
        override fun createFromParcel(`in`: Parcel): FamilyTitle {
            return FamilyTitle(`in`.readInt(), `in`.readString())
        }

        override fun newArray(size: Int): Array<FamilyTitle?> {
            return arrayOfNulls(size)
        }
    }
}
