/*
 * Carries a text attachment's text and optional hint, written to a Parcel as two strings. The
 * Parcel constructor reads text and then hint, matching writeToParcel, so the two must change
 * together.
 */
package com.lorrenia.quasato.lofter.composer.text

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment

/**
 * The hint defaults to null, so the TextData("") that TextElementProvider builds carries no hint.
 */
class TextData(val text: String?, val hint: String? = null) : Attachment() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(hint)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override val type: Int
        get() = 1

    companion object CREATOR : Parcelable.Creator<TextData> {
        override fun createFromParcel(parcel: Parcel): TextData {
            return TextData(parcel)
        }

        override fun newArray(size: Int): Array<TextData?> {
            return arrayOfNulls(size)
        }

    }
}
