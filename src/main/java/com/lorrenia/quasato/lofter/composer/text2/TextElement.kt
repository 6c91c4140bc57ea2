/*
 * Parcelable composer attachment of type 8 whose only state is one Int, written to and read from
 * the Parcel as a single int.
 */
package com.lorrenia.quasato.lofter.composer.text2

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment

/**
 * 用于整理发布器的数据的 class
 */
class TextElement(val value: Int) : Attachment() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
    }

    override val type: Int
        get() = 8

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the one int that writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    companion object CREATOR : Parcelable.Creator<TextElement> {
        override fun createFromParcel(parcel: Parcel): TextElement {
            return TextElement(parcel)
        }

        override fun newArray(size: Int): Array<TextElement?> {
            return arrayOfNulls(size)
        }
    }
}
