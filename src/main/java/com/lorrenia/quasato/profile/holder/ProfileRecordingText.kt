/*
 * Extends the base recording with nullable title and subtitle strings that travel through a Parcel
 * after the parent's fields. The Parcel constructor, reached through CREATOR, is the read path and
 * writeToParcel is the write path, so both must list the fields in one order.
 */
package com.lorrenia.quasato.profile.holder

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.Recordings

class ProfileRecordingText : BaseProfileRecording {

    var title: String? = null
    var subtitle: String? = null

    constructor() : super()

    /**
     * Copies only the base recording properties; title and subtitle stay null until they are set.
     */
    constructor(src: Recordings) : super(src)

    /**
     * Reads title and then subtitle after super has consumed its own fields, the same order
     * writeToParcel writes them; swapping either order would put each string into the wrong
     * property.
     */
    constructor(src: Parcel) : super(src) {
        this.title = src.readString()
        this.subtitle = src.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(this.title)
        parcel.writeString(this.subtitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileRecordingText> = object : Parcelable.Creator<ProfileRecordingText> {
            override fun createFromParcel(parcel: Parcel): ProfileRecordingText {
                return ProfileRecordingText(parcel)
            }

            override fun newArray(size: Int): Array<ProfileRecordingText?> {
                return arrayOfNulls(size)
            }
        }
    }
}
