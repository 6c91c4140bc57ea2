/*
 * Carries a tweet with the id and type of the container it belongs to. It is read from JSON
 * through the serialized names and passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same order: container id, container type, then the
 * tweet.
 */
package com.lorrenia.quasato.tweet.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.tweet.TweetBean

/**
 * A tweet together with the container (feed, topic, "sm" for a bare item) it is shown in.
 */
class TweetContainerBean(
        @SerializedName("container_id") var containerId: String?,
        @SerializedName("container_type") var containerType: String?,
        @SerializedName("tweet") var tweetBean: TweetBean?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable<TweetBean>(TweetBean::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(containerId)
        parcel.writeString(containerType)
        parcel.writeParcelable(tweetBean, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up this companion, named CREATOR, to rebuild the bean from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<TweetContainerBean> {
        override fun createFromParcel(parcel: Parcel): TweetContainerBean = TweetContainerBean(parcel)

        override fun newArray(size: Int): Array<TweetContainerBean?> = arrayOfNulls(size)
    }
}
