/*
 * Holds a ranking's title, rule text and image list, read from JSON and parcelled in the order
 * title, rules, images.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RankRuleBean(): Parcelable{
    @SerializedName("title")
    var title: String? = null

    @SerializedName("rules")
    var rules: String? = null

    @SerializedName("images")
    var imageList: List<String>? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        rules = parcel.readString()
        // A null list is written as a marker that createStringArrayList reads back as null, so a
        // missing list stays missing after the round trip.
        imageList = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(rules)
        parcel.writeStringList(imageList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is itself the CREATOR, which gives the static field that Android's
     * Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<RankRuleBean> {
        override fun createFromParcel(parcel: Parcel): RankRuleBean {
            return RankRuleBean(parcel)
        }

        override fun newArray(size: Int): Array<RankRuleBean?> {
            return arrayOfNulls(size)
        }
    }
}
