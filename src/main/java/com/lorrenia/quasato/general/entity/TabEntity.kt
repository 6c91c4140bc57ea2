/*
 * Parcels a list of TabBean items: writeToParcel stores the inherited list as a typed list, and
 * CREATOR restores it through the Parcel constructor using TabBean.CREATOR.
 */
package com.lorrenia.quasato.general.entity

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.TabBean

class TabEntity : ListEntity<TabBean>() {
    constructor(src: Parcel) : this() {
        list = src.createTypedArrayList(TabBean.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(list)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabEntity> = object : Parcelable.Creator<TabEntity> {
            override fun createFromParcel(src: Parcel): TabEntity {
                return TabEntity(src)
            }

            // Called when arrays of this type are unparceled; every slot starts as null.
            override fun newArray(size: Int): Array<TabEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
