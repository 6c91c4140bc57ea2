/*
 * Carries the guide's content id, video url and cover url, read from JSON by their serialized
 * names and passed between pages as a Parcelable.
 */
package com.lorrenia.quasato.guide.newuser.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The video that the new-user guide plays, handed to UserVideoGuideAc as an intent extra.
 */
class GuideVideoBean() : Parcelable {
    @SerializedName("sm_id")
    var smId: String? = null

    @SerializedName("video_url")
    var videoUrl: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    /**
     * The strings are read in the order writeToParcel writes them, so changing one side means
     * changing the other.
     */
    constructor(parcel: Parcel) : this() {
        smId = parcel.readString()
        videoUrl = parcel.readString()
        coverUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(smId)
        parcel.writeString(videoUrl)
        parcel.writeString(coverUrl)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<GuideVideoBean> {
        override fun createFromParcel(parcel: Parcel): GuideVideoBean = GuideVideoBean(parcel)
        override fun newArray(size: Int): Array<GuideVideoBean?> = arrayOfNulls(size)
    }
}
