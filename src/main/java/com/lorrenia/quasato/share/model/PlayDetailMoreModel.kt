/*
 * Describes one entry in a detail page's more menu: a label, an icon value, and a type code taken
 * from the constants below. It can be passed through a Parcel. writeToParcel writes typeName, icon
 * and type in that order, and the Parcel constructor reads them back in the same order, so the two
 * must change together.
 */
package com.lorrenia.quasato.share.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 详情更多按钮
 */
class PlayDetailMoreModel(var typeName: String, var icon: Int, var type: Int) : Parcelable {

    /**
     * The named companion object is itself the Parcelable.Creator, so Android finds it under the
     * static CREATOR name when it rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<PlayDetailMoreModel> {
        override fun createFromParcel(parcel: Parcel): PlayDetailMoreModel {
            return PlayDetailMoreModel(parcel)
        }

        override fun newArray(size: Int): Array<PlayDetailMoreModel?> {
            return arrayOfNulls(size)
        }

        //收藏
        const val TYPE_FAVORE = 0
        //已收藏
        const val TYPE_FAVORED = 1
        const val TYPE_REPORT = 2
        const val TYPE_UNLIKE = 3
        const val TYPE_PIN = 4
        const val TYPE_PINED = 5
        const val TYPE_CHANGE_PHOTO = 6

        //评论
        const val TYPE_COMMENT = 7;
        const val TYPE_BAN_COMMENT = 8

        const val TYPE_DELETE = 9
        const val TYPE_PUBLIC = 10
        const val TYPE_PRIVATE = 11

        const val TYPE_DOWNLOAD = 12
        const val TYPE_FOLLOW = 13
        const val TYPE_UNFOLLOW = 14
        const val TYPE_REPORST = 15

        const val TYPE_COPY_LINK = 16;

        const val TYPE_FRIENDS = 17;
    }

    /**
     * Reads the string first, then icon, then type, matching the order that writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt(), parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(typeName)
        parcel.writeInt(icon)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }
}
