/*
 * Carries a list of RoomBean items in a Parcel. writeToParcel stores ListEntity's list as a typed
 * list, and the protected constructor restores it with RoomBean.CREATOR. The static CREATOR routes
 * every rebuild through that constructor and builds empty arrays with arrayOfNulls.
 */
package com.lorrenia.ktvlib.parcel

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.RoomBean

class RoomBeanList : ListEntity<RoomBean>, Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor()

    protected constructor(src: Parcel) : this() {
        // A null list written out is read back as null, not as an empty list.
        list = src.createTypedArrayList(RoomBean.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomBeanList> {
            override fun createFromParcel(parcel: Parcel): RoomBeanList {
                return readFromParcel(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<RoomBeanList?> {
                return newTypedArray(
                    size
                )
            }

            fun readFromParcel(src: Parcel): RoomBeanList {
                return RoomBeanList(src)
            }

            fun newTypedArray(size: Int): Array<RoomBeanList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
