/*
 * Wraps a SongBean as a Parcelable profile song. It can be built empty, restored from a Parcel
 * through the parent's reader and its own CREATOR, or copied field by field from another SongBean.
 */
package com.lorrenia.quasato.profile.holder

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.SongBean

class ProfileSong : SongBean {

    constructor() : super()

    /**
     * Assigns 27 SongBean properties from src one by one; a property added to SongBean but not
     * listed here keeps the value that the no-arg super() leaves it.
     */
    constructor(src: SongBean) : super() {
        this.id = src.id
        this.artist = src.artist
        this.title = src.title
        this.total_time = src.total_time
        this.token_price = src.token_price
        this.is_vip = src.is_vip
        this.cover_image = src.cover_image
        this.sing_count = src.sing_count
        this.lyric_url = src.lyric_url
        this.instrumental = src.instrumental
        this.instrumental_low = src.instrumental_low
        this.instrumental_filesize = src.instrumental_filesize
        this.song_key = src.song_key
        this.description = src.description
        this.hookStart = src.hookStart
        this.hookEnd = src.hookEnd
        this.copyright = src.copyright
        this.song_quality = src.song_quality
        this.hd = src.hd
        this.chorus_enabled = src.chorus_enabled
        this.sing_start_time = src.sing_start_time
        this.duration = src.duration
        this.status = src.status
        this.crc32 = src.crc32
        this.crc32_low = src.crc32_low
        this.recommend_reason = src.recommend_reason
        this.showScore = src.showScore
    }

    constructor(src: Parcel) : super(src)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileSong> = object : Parcelable.Creator<ProfileSong> {
            override fun createFromParcel(parcel: Parcel): ProfileSong {
                return ProfileSong(parcel)
            }

            override fun newArray(size: Int): Array<ProfileSong?> {
                return arrayOfNulls(size)
            }
        }
    }
}
