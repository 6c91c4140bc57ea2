/*
 * Holds a share's title, link, cover image, description, hash tag and record id, and makes them
 * Parcelable. writeToParcel and the Parcel constructor both handle the same six strings in the
 * same order, so adding or moving a field means changing both.
 */
package com.lorrenia.quasato.share.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string. recordId has no SerializedName, so Gson uses its field
 * name as the JSON key.
 */
data class ShareInfoModel(
        @SerializedName("shared_title")
        var shareTitle: String = "",
        @SerializedName("recording_h5_url")
        var shareLink: String = "",
        @SerializedName("shared_cover")
        var shareImageUrl: String = "",
        @SerializedName("shared_desc")
        var shareDescription: String = "",
        @SerializedName("hash_tag")
        var hashTag: String = "",
        var recordId: String = ""
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(shareTitle)
        writeString(shareLink)
        writeString(shareImageUrl)
        writeString(shareDescription)
        writeString(hashTag)
        writeString(recordId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareInfoModel> = object : Parcelable.Creator<ShareInfoModel> {
            override fun createFromParcel(source: Parcel): ShareInfoModel = ShareInfoModel(source)
            override fun newArray(size: Int): Array<ShareInfoModel?> = arrayOfNulls(size)
        }
    }
}
