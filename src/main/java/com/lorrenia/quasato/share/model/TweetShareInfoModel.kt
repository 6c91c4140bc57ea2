/*
 * Parcelable and Gson-mapped holder for the data used to share a tweet: title, link, cover image,
 * video URL and hash tag. Those five come from the constructor and Gson keys, while tweetId is a
 * separate property set afterwards. writeToParcel and the Parcel constructor must use the same
 * field order for a round trip to restore every value.
 */
package com.lorrenia.quasato.share.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TweetShareInfoModel(
        @SerializedName("shared_title")
        @JvmField
        var shareTitle: String? = null,
        @SerializedName("h5_url")
        @JvmField
        var shareLink: String? = null,
        @SerializedName("cover")
        @JvmField
        var shareImageUrl: String? = null,
        @SerializedName("video_url")
        @JvmField
        var shareVideoUrl: String? = null,
        @SerializedName("hash_tag")
        @JvmField
        var hashTag: String? = null
) : Parcelable {

    /**
     * Not a constructor parameter and has no SerializedName, so it is filled in after construction
     * and is written last in the parcel.
     */
    var tweetId: String? = null

    /**
     * Reads the five constructor strings first and tweetId last, in the exact order writeToParcel
     * writes them; reordering either side would shift values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
        tweetId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareTitle)
        parcel.writeString(shareLink)
        parcel.writeString(shareImageUrl)
        parcel.writeString(shareVideoUrl)
        parcel.writeString(hashTag)
        parcel.writeString(tweetId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds the object from a Parcel;
     * newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<TweetShareInfoModel> {
        override fun createFromParcel(parcel: Parcel): TweetShareInfoModel {
            return TweetShareInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<TweetShareInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
