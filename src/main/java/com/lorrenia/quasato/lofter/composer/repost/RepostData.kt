/*
 * Holds a repost attachment's image URL, title, content, subtitle and footer, and writes them into
 * an Android Parcel so it can be passed between components. The companion CREATOR rebuilds an
 * instance through the Parcel constructor, which reads the five strings back in the same order
 * writeToParcel wrote them.
 */
package com.lorrenia.quasato.lofter.composer.repost

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment

class RepostData() : Attachment() {
    var imageUrl: String? = null

    var title: String? = null

    var content: String? = null

    var subtitle: String? = null

    var footer: String? = null

    /**
     * The order of fields here must match the Parcel constructor. Adding or reordering a field
     * means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(subtitle)
        parcel.writeString(footer)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        imageUrl = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        subtitle = parcel.readString()
        footer = parcel.readString()
    }

    /**
     * RepostElementProvider and RepostElementView return the same type value.
     */
    override val type: Int
        get() = 5

    companion object CREATOR : Parcelable.Creator<RepostData> {
        override fun createFromParcel(parcel: Parcel): RepostData {
            return RepostData(parcel)
        }

        override fun newArray(size: Int): Array<RepostData?> {
            return arrayOfNulls(size)
        }
    }
}
