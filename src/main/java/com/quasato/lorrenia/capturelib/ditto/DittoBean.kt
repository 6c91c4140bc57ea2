/*
 * Holds one ditto item: the Gson field names map it from JSON, and it is carried between
 * components as a Parcelable.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.general.bean.tweet.VideoRespBean

data class DittoBean(
        @SerializedName("sm_id")
        val tweetId: String? = null,
        @SerializedName("video")
        val video: VideoRespBean? = null,
        @SerializedName("topic")
        val topic: TopicModel? = null,
        @SerializedName("subscript")
        val subscript: String? = null,
        @SerializedName("count")
        val count: Long
) : Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them: id, video, topic, subscript,
     * count. Changing one side without the other shifts every later field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readParcelable<VideoRespBean>(VideoRespBean::class.java.classLoader),
            source.readSerializable() as TopicModel?,
            source.readString(),
            source.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tweetId)
        dest.writeParcelable(video, 0)
        dest.writeSerializable(topic)
        dest.writeString(subscript)
        dest.writeLong(count)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DittoBean> = object : Parcelable.Creator<DittoBean> {
            override fun createFromParcel(source: Parcel): DittoBean = DittoBean(source)
            override fun newArray(size: Int): Array<DittoBean?> = arrayOfNulls(size)
        }
    }
}
