/*
 * Makes an open Recordings subtype that ProfileTopRecording extends. Its static CREATOR is exposed
 * through @JvmField as Android's Parcelable lookup expects, and it rebuilds instances through the
 * Parcel constructor. That way the read side matches whatever the inherited writeToParcel writes.
 */
package com.lorrenia.quasato.profile.holder

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.Recordings

open class ProfileOpenRecording : BaseProfileRecording {

    constructor() : super()

    constructor(src: Recordings) : super(src)

    constructor(src: Parcel) : super(src)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileOpenRecording> = object : Parcelable.Creator<ProfileOpenRecording> {
            override fun createFromParcel(parcel: Parcel): ProfileOpenRecording {
                return ProfileOpenRecording(parcel)
            }

            override fun newArray(size: Int): Array<ProfileOpenRecording?> {
                return arrayOfNulls(size)
            }
        }
    }
}
