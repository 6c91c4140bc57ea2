/*
 * Specializes ProfileOpenRecording without new fields. Declaring its own CREATOR makes Parcel
 * restoration produce this subtype rather than its parent, while reading is still done by the
 * inherited Parcel constructor chain.
 */
package com.lorrenia.quasato.profile.holder

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.Recordings

class ProfileTopRecording : ProfileOpenRecording {

    constructor() : super()

    constructor(src: Recordings) : super(src)

    constructor(src: Parcel) : super(src)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileTopRecording> = object : Parcelable.Creator<ProfileTopRecording> {
            override fun createFromParcel(parcel: Parcel): ProfileTopRecording {
                return ProfileTopRecording(parcel)
            }

            override fun newArray(size: Int): Array<ProfileTopRecording?> {
                return arrayOfNulls(size)
            }
        }
    }
}
