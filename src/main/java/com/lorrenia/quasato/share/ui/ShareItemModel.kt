/*
 * Parcelable value for one share option: a display name, two icon resource ids and a type id that
 * maps to a share tag. Fields are written and read in the same order (name, icon, feedIcon,
 * typeId), so a Parcel round trip restores an object that equals the original. equals and hashCode
 * both use all four fields.
 */
package com.lorrenia.quasato.share.ui

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.share.model.ShareType

class ShareItemModel(@JvmField var shareTypeName: String,
                     @JvmField var icon: Int,
                     @JvmField var feedIcon: Int,
                     @JvmField var typeId: Int) : Parcelable {
    /**
     * Read order must match writeToParcel; a null name read from the parcel throws through the !!
     * assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareTypeName)
        parcel.writeInt(icon)
        parcel.writeInt(feedIcon)
        parcel.writeInt(typeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Known share type ids map to their ShareType tag; any other id falls back to the display
     * name, so an unrecognised typeId returns shareTypeName.
     */
    fun getShareTag() = when {
        typeId == ShareType.TYPE_MESSAGE.typeId -> ShareType.TYPE_MESSAGE.tag
        typeId == ShareType.TYPE_EMAIL.typeId -> ShareType.TYPE_EMAIL.tag
        typeId == ShareType.TYPE_COPY_LINK.typeId -> ShareType.TYPE_COPY_LINK.tag
        typeId == ShareType.TYPE_MORE.typeId -> ShareType.TYPE_MORE.tag
        typeId == ShareType.TYPE_FRIEND.typeId -> ShareType.TYPE_FRIEND.tag
        else -> shareTypeName
    }

    companion object CREATOR : Parcelable.Creator<ShareItemModel> {
        override fun createFromParcel(parcel: Parcel): ShareItemModel {
            return ShareItemModel(parcel)
        }

        override fun newArray(size: Int): Array<ShareItemModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareItemModel) return false
        if (shareTypeName != other.shareTypeName) return false
        if (icon != other.icon) return false
        if (feedIcon != other.feedIcon) return false
        if (typeId != other.typeId) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier combination over the same fields equals compares, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = shareTypeName.hashCode()
        result = 31 * result + icon
        result = 31 * result + feedIcon
        result = 31 * result + typeId
        return result
    }

    override fun toString(): String {
        return "ShareItemModel(shareTypeName=$shareTypeName, icon=$icon, feedIcon=$feedIcon, typeId=$typeId)"
    }
}
