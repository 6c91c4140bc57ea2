/*
 * Carries a job ID and a draft ID as a Parcelable data class, with the same Parcel layout as
 * FamilyPostTweetEvent.
 */
package com.lorrenia.quasato.general.event

import android.os.Parcel
import android.os.Parcelable

/**
 * 发帖事件
 *
 * @param jobId 对应的任务ID
 * @param draftId 对应的草稿ID
 */
data class PostTweetEvent(val jobId: Int, val draftId: Long) : Parcelable {
    /**
     * Reads the Int then the Long; any change to writeToParcel must be mirrored here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(jobId)
        parcel.writeLong(draftId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR for Android's Parcelable lookup.
     */
    companion object CREATOR : Parcelable.Creator<PostTweetEvent> {
        override fun createFromParcel(parcel: Parcel): PostTweetEvent {
            return PostTweetEvent(parcel)
        }

        override fun newArray(size: Int): Array<PostTweetEvent?> {
            return arrayOfNulls(size)
        }
    }
}
