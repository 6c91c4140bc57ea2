/*
 * Gson response for a recording's rank detail that bundles the recording, its rank info, share
 * info and an action URL, and is parcelable as a whole. Each nested object is written with
 * writeParcelable and read back with readParcelable using its own class's loader, in the order
 * recording, rank info, share info, then the URL string.
 */
package com.lorrenia.quasato.profile.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.Recordings

class RecordingRankDetailRspBean() : Parcelable {
    @SerializedName("recording_detail")
    var recording: Recordings? = null

    @SerializedName("rank_info")
    var rankInfo: RecordingRankInfoBean? = null

    @SerializedName("share_info")
    var shareInfo: RankShareInfo? = null

    @SerializedName("action_url")
    var actionUrl: String? = ""

    /**
     * writeParcelable records a null object as null and readParcelable returns null for it, so
     * every field here may be null after unparceling.
     */
    constructor(source: Parcel) : this() {
        recording = source.readParcelable<Recordings>(Recordings::class.java.classLoader)
        rankInfo = source.readParcelable<RecordingRankInfoBean>(RecordingRankInfoBean::class.java.classLoader)
        shareInfo = source.readParcelable<RankShareInfo>(RankShareInfo::class.java.classLoader)
        actionUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(recording, flags)
        dest.writeParcelable(rankInfo, flags)
        dest.writeParcelable(shareInfo, flags)
        dest.writeString(actionUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingRankDetailRspBean> = object : Parcelable.Creator<RecordingRankDetailRspBean> {
            override fun createFromParcel(source: Parcel): RecordingRankDetailRspBean {
                return RecordingRankDetailRspBean(source)
            }

            override fun newArray(size: Int): Array<RecordingRankDetailRspBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
