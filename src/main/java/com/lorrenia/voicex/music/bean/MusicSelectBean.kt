/*
 * Wraps a LocalMusicBean with two flags, isSelect and isRepeatAdd, and makes the pair Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR rebuilds each instance through that constructor.
 */
package com.lorrenia.voicex.music.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.framework.utils.ext.readBoolean
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean

class MusicSelectBean() : Parcelable {
    var musicBean: LocalMusicBean? = null
    var isSelect = false
    var isRepeatAdd = false

    /**
     * Reads in the exact order writeToParcel writes: the bean, then isSelect, then isRepeatAdd. If
     * either side is reordered, the flags come back swapped or corrupted.
     */
    constructor(parcel: Parcel) : this() {
        musicBean = parcel.readParcelable(LocalMusicBean::class.java.classLoader)
        isSelect = parcel.readBoolean()
        isRepeatAdd = parcel.readBoolean()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(musicBean, flags)
        // Each flag is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte(if (isSelect) 1 else 0)
        parcel.writeByte(if (isRepeatAdd) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicSelectBean> {
        override fun createFromParcel(parcel: Parcel): MusicSelectBean {
            return MusicSelectBean(parcel)
        }

        override fun newArray(size: Int): Array<MusicSelectBean?> {
            return arrayOfNulls(size)
        }
    }
}
