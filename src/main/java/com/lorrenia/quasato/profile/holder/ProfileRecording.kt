/*
 * Defines a final Recordings subtype that adds no fields. Its CREATOR restores it from a Parcel
 * through the parent's reader, so a parcelled instance comes back as this exact type, and newArray
 * returns an all-null array of the requested size.
 */
package com.lorrenia.quasato.profile.holder

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.Recordings

class ProfileRecording : BaseProfileRecording {

    constructor() : super()

    constructor(src: Recordings) : super(src)

    constructor(src: Parcel) : super(src)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileRecording> = object : Parcelable.Creator<ProfileRecording> {
            override fun createFromParcel(parcel: Parcel): ProfileRecording {
                return ProfileRecording(parcel)
            }

            override fun newArray(size: Int): Array<ProfileRecording?> {
                return arrayOfNulls(size)
            }
        }
    }
}
