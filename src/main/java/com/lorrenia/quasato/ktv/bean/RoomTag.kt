/*
 * Carries a room tag's id and optional name, parcelled as an int and then a string. The nested
 * Creator reads them back in that order and is exposed as the static CREATOR field through
 * @JvmField.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RoomTag(
        @SerializedName("id")
        var id: Int = 0,

        @SerializedName("name")
        var name: String? = null

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * name may be null, since Parcel.writeString accepts null and readString returns it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    companion object {

        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<RoomTag> {
        override fun createFromParcel(source: Parcel): RoomTag = RoomTag(
                id = source.readInt(),
                name = source.readString()
        )

        override fun newArray(size: Int): Array<RoomTag?> = arrayOfNulls(size)
    }
}
