/*
 * Makes DiyCategory a Parcelable: writeToParcel and the Parcel constructor handle the same five
 * fields in the same order, which any added field must keep; selected is not written, so it reads
 * back false.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.framework.utils.ext.readBoolean
import com.lorrenia.framework.utils.ext.writeBoolean

class DiyCategory() : TabCategory() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // A null categoryId is written as -1, so after the round trip it comes back as -1, not
        // null.
        parcel.writeInt(categoryId ?: -1)
        parcel.writeString(name)
        parcel.writeString(callback)
        parcel.writeString(key)
        parcel.writeBoolean(pinned)
    }

    companion object CREATOR : Parcelable.Creator<DiyCategory> {
        override fun createFromParcel(parcel: Parcel): DiyCategory {
            return DiyCategory(parcel)
        }

        override fun newArray(size: Int): Array<DiyCategory?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readInt()
        name = parcel.readString()
        callback = parcel.readString()
        key = parcel.readString()
        pinned = parcel.readBoolean()
    }
}
