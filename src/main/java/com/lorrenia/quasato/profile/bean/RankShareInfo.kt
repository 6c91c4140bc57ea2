/*
 * Gson-mapped share content (title, content, link, picture) that can also travel through a Parcel.
 * The Parcel constructor reads the four strings in the same order that writeToParcel writes them,
 * and CREATOR only delegates to that constructor, so adding a field means updating both in step.
 */
package com.lorrenia.quasato.profile.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RankShareInfo() : Parcelable {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("pic")
    var pic: String? = null

    /**
     * Any field left null is written as null and read back as null.
     */
    constructor(source: Parcel) : this() {
        title = source.readString()
        content = source.readString()
        link = source.readString()
        pic = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(link)
        dest.writeString(pic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RankShareInfo> = object : Parcelable.Creator<RankShareInfo> {
            override fun createFromParcel(source: Parcel): RankShareInfo {
                return RankShareInfo(source)
            }

            override fun newArray(size: Int): Array<RankShareInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
