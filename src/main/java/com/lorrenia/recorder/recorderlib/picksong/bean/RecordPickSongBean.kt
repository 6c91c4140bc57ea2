/*
 * Song entry extending SongBean with a singer display name, recording ids, recommendation text and
 * a ranked recording list, filled by Gson and parcelled. The parcel holds the SongBean part first
 * and then the five added fields in a fixed order, so the parcel constructor and writeToParcel
 * must change together.
 */
package com.lorrenia.recorder.recorderlib.picksong.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SongBean

class RecordPickSongBean : SongBean {

    constructor() : super() {

    }

    /**
     * 歌手显示名字
     */
    @SerializedName("stage_name")
    var stageName: String? = null

    /**
     * 演唱录音的id
     */
    @SerializedName("recording_id")
    var recordingId: String? = null

    /**
     * 推荐语
     */
    @SerializedName("recommend_desc")
    var recommenDesc: String? = null

    /**
     * 排行榜上的演唱录音
     */
    @SerializedName("rank_list")
    var rankList: List<Recordings>? = null

    /**
     * 推荐演唱录音的id
     */
    @SerializedName("recommend_recording_id")
    var recommendRecordingId: String? = null

    /**
     * Calls super(parcel) first so SongBean reads its own fields before these; the read order here
     * mirrors writeToParcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        stageName = parcel.readString()
        recordingId = parcel.readString()
        recommenDesc = parcel.readString()
        // Reads a list written by writeTypedList using Recordings.CREATOR; a null list written
        // there comes back as null.
        rankList = parcel.createTypedArrayList(Recordings.CREATOR)
        recommendRecordingId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(stageName)
        parcel.writeString(recordingId)
        parcel.writeString(recommenDesc)
        parcel.writeTypedList(rankList)
        parcel.writeString(recommendRecordingId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordPickSongBean> =
            object : Parcelable.Creator<RecordPickSongBean> {
                override fun createFromParcel(parcel: Parcel): RecordPickSongBean =
                    RecordPickSongBean(parcel)

                override fun newArray(size: Int): Array<RecordPickSongBean?> =
                    arrayOfNulls(size)
            }
    }

}
