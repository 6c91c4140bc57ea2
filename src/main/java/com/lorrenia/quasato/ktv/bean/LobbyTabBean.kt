/*
 * Carries a lobby tab's type number and name, which Gson fills from JSON and which travel between
 * components as a Parcel, written and read back in the same order.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One of the lobby's category tabs (a "category_list" block's entries): its lobby type and its name.
 */
class LobbyTabBean() : Parcelable {
    @SerializedName("type")
    var type: Int = 0

    @SerializedName("name")
    var name: String? = null

    /**
     * Reads type, then name, the order writeToParcel writes them.
     */
    constructor(src: Parcel) : this() {
        type = src.readInt()
        name = src.readString()
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(type)
        dst.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField makes CREATOR a static field, which the platform looks up to rebuild a
         * LobbyTabBean from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LobbyTabBean> = object : Parcelable.Creator<LobbyTabBean> {
            override fun createFromParcel(src: Parcel): LobbyTabBean = LobbyTabBean(src)

            override fun newArray(size: Int): Array<LobbyTabBean?> = arrayOfNulls(size)
        }
    }
}
