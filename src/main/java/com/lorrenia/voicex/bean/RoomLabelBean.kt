/*
 * Gson-mapped room label with id, name and type, also Parcelable so it can be passed through a
 * Parcel. writeToParcel and CREATOR.createFromParcel must agree on the field order id, name, type.
 * The companion holds constants for known ids and types, and type defaults to TYPE_COMMON_FEED.
 */
package com.lorrenia.voicex.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RoomLabelBean(
        @SerializedName("id")
        @JvmField
        var id: Int = 0,
        @SerializedName("name")
        @JvmField
        var name: String?,
        @SerializedName("type")
        @JvmField
        var type: Int = TYPE_COMMON_FEED
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id, name, type in that order; any change here needs the same change in
     * createFromParcel, or the fields shift on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(name)
            writeInt(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomLabelBean> = object : Parcelable.Creator<RoomLabelBean> {
            override fun createFromParcel(parcelIn: Parcel): RoomLabelBean {
                // Reads back in the write order; name may come back null, which the nullable
                // parameter accepts.
                return RoomLabelBean(
                        parcelIn.readInt(),
                        parcelIn.readString(),
                        parcelIn.readInt()
                )
            }

            override fun newArray(size: Int): Array<RoomLabelBean?> {
                return arrayOfNulls(size)
            }
        }

        const val ID_NONE = -1
        const val ID_RELATED = 1
        const val ID_POPULAR = 2
        const val ID_NEW = 3
        const val TYPE_COMMON_FEED = 0
        const val TYPE_RELATED = 1
    }
}
