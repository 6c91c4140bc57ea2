/*
 * Carries a list of BgmSongBean items across a Parcel: writeToParcel writes the inherited list as
 * a typed list, and CREATOR rebuilds an instance through the Parcel constructor, which reads it
 * back with BgmSongBean.CREATOR.
 */
package com.lorrenia.quasato.general.entity

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.BgmSongBean

class BgmSongEntity() : ListEntity<BgmSongBean>() {
    private var songId: String? = null

    /**
     * Must read the same type, in the same order, that writeToParcel writes, or the restored list
     * comes back corrupt.
     */
    constructor(source: Parcel) : this() {
        list = source.createTypedArrayList(BgmSongBean.CREATOR)
    }

    fun setSongId(songId: String?) {
        this.songId = songId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(list)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BgmSongEntity> = object : Parcelable.Creator<BgmSongEntity> {
            override fun createFromParcel(source: Parcel): BgmSongEntity {
                return BgmSongEntity(source)
            }

            override fun newArray(size: Int): Array<BgmSongEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
