package com.lorrenia.quasato.general.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The lobby's content-language row: its title and the language that the user chose to see rooms in
 * (both set on each load, so a changed setting shows on the next one).
 */
class LabelKTVLanguageBean() : Parcelable {
    var title: String? = null

    var language: String? = null

    constructor(src: Parcel) : this() {
        title = src.readString()
        language = src.readString()
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeString(title)
        dst.writeString(language)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabelKTVLanguageBean> = object : Parcelable.Creator<LabelKTVLanguageBean> {
            override fun createFromParcel(src: Parcel): LabelKTVLanguageBean = LabelKTVLanguageBean(src)

            override fun newArray(size: Int): Array<LabelKTVLanguageBean?> = arrayOfNulls(size)
        }
    }
}
