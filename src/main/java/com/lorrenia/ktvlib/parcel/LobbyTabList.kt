/*
 * Carries a list of LobbyTabBean items through a Parcel by writing ListEntity's list as a typed
 * list and reading it back with LobbyTabBean.CREATOR. The write and read sides have to use the
 * same element type. The static CREATOR rebuilds instances through the protected constructor, and
 * it allocates empty arrays with arrayOfNulls.
 */
package com.lorrenia.ktvlib.parcel

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.LobbyTabBean

class LobbyTabList : ListEntity<LobbyTabBean>, Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(list)
    }

    /**
     * Zero declares that no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    constructor()

    protected constructor(src: Parcel) : this() {
        list = src.createTypedArrayList(LobbyTabBean.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LobbyTabList> {
            override fun createFromParcel(parcel: Parcel): LobbyTabList {
                return readFromParcel(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<LobbyTabList?> {
                return newTypedArray(
                    size
                )
            }

            fun readFromParcel(src: Parcel): LobbyTabList {
                return LobbyTabList(src)
            }

            fun newTypedArray(size: Int): Array<LobbyTabList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
