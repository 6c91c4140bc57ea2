/*
 * Holds one local music track's metadata and playback state, built from a LocalMusicDBModel
 * through toMusicBean or rebuilt from a Parcel. Two beans are equal when their musicPath matches,
 * while sorting orders them by addTime, newest first. writeToParcel and the Parcel constructor
 * must keep the same field order, since values are read back by position.
 */
package com.lorrenia.quasato.general.db.voicex.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.db.voicex.LocalMusicDBModel

class LocalMusicBean() : Parcelable, Comparable<LocalMusicBean> {

    /**
     * Named CREATOR so Android's Parcelable machinery finds it; it also holds the playback status
     * constants.
     */
    companion object CREATOR : Parcelable.Creator<LocalMusicBean> {

        const val PLAY_STOP: Short = 0

        const val PLAY_PAUSE: Short = 1

        const val PLAY_START: Short = 2

        /**
         * Copies six fields from the database model; searchKey stays null and playStatus stays
         * PLAY_STOP.
         */
        fun toMusicBean(dbModel: LocalMusicDBModel): LocalMusicBean {
            val musicBean = LocalMusicBean()
            musicBean.addTime = dbModel.addTime
            musicBean.musicTitle = dbModel.title
            musicBean.musicDuration = dbModel.duration
            musicBean.musicArtist = dbModel.artist
            musicBean.size = dbModel.size
            musicBean.musicPath = dbModel.path
            return musicBean
        }

        override fun createFromParcel(parcel: Parcel): LocalMusicBean {
            return LocalMusicBean(parcel)
        }

        override fun newArray(size: Int): Array<LocalMusicBean?> {
            return arrayOfNulls(size)
        }
    }

    var musicTitle: String? = null
    var musicDuration: Long = 0
    var musicArtist: String? = null
    var size: Long = 0
    var musicPath: String? = null
    var addTime: Long = 0

    var searchKey: String? = null

    // Derived lazily from musicPath: everything before the last "/"
    var musicParentPath: String? = null
        get() {
            // Once computed, the value stays stored, so later changes to musicPath don't update
            // it; for "/sdcard/a.mp3" it yields "/sdcard".
            if (field == null) {
                musicPath?.let {
                    val index = musicPath!!.lastIndexOf("/")
                    field = musicPath!!.substring(0, index)
                }
            }
            return field
        }
    var playStatus: Short = PLAY_STOP

    /**
     * Reads in exactly the writeToParcel order; musicParentPath isn't parcelled and is recomputed
     * on first access.
     */
    constructor(parcel: Parcel) : this() {
        musicTitle = parcel.readString()
        musicDuration = parcel.readLong()
        musicArtist = parcel.readString()
        size = parcel.readLong()
        musicPath = parcel.readString()
        addTime = parcel.readLong()
        searchKey = parcel.readString()
        playStatus = parcel.readInt().toShort()
    }

    override fun compareTo(other: LocalMusicBean): Int {
        // Descending by addTime: comparing 200 with 100 gives a negative result, so 200 sorts
        // first.
        return other.addTime.compareTo(this.addTime)
    }

    /**
     * Only musicPath decides equality, so two beans with null paths compare equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj == null || obj !is LocalMusicBean) {
            return false
        }
        return musicPath == obj.musicPath
    }

    /**
     * Hashes musicPath alone so it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return musicPath?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(musicTitle)
        parcel.writeLong(musicDuration)
        parcel.writeString(musicArtist)
        parcel.writeLong(size)
        parcel.writeString(musicPath)
        parcel.writeLong(addTime)
        parcel.writeString(searchKey)
        parcel.writeInt(playStatus.toInt())
    }

    override fun describeContents(): Int {
        return 0
    }
}
