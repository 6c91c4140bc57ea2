/*
 * Represents a shared post as chat message content with two wire forms: protobuf bytes for the
 * message body and an Android Parcel for passing between components. The bytes constructor parses
 * a SharePostProto and hands it to the proto constructor, while encode builds a proto back from
 * the fields. writeToParcel and ParcelCreator.createFromParcel must handle the same fields in the
 * same order and with the same types, or every value after the first mismatch is read from the
 * wrong position.
 */
package com.lorrenia.chatlib.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.chatlib.proto.SharePostProto
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ContentType

/**
 * Tagged with the content type "share_post"; each field's SerializedName key matches its property
 * name.
 */
@ContentType("share_post")
data class SharePostEntity(
    @SerializedName("ownerId") var ownerId :Long? = null,
    @SerializedName("ownerAvatar") var ownerAvatar :String? = null,
    @SerializedName("ownerName") var ownerName :String? = null,
    @SerializedName("ownerVerifiedType") var ownerVerifiedType :Int = 0,
    @SerializedName("shareId") var shareId :String? = null,
    @SerializedName("shareTitle") var shareTitle :String? = null,
    @SerializedName("shareDesc") var shareDesc :String? = null,
    @SerializedName("shareImageURL") var shareImageURL :String? = null,
    @SerializedName("isShowButton") var isShowButton :Boolean = false,
    @SerializedName("shareActionButtonName") var shareActionButtonName :String? = null,
    @SerializedName("shareActionLink") var shareActionLink :String? = null,
    @SerializedName("shareFeaturesIconType") var shareFeaturesIconType :String? = null
) : ContentEntity() {
    // The proto carries the verified state as a flag, mapped to 1 / 0 here
    constructor(proto: SharePostProto) : this(
            proto.getOwnerId(),
            proto.getOwnerAvatar(),
            proto.getOwnerName(),
            if (proto.getOwnerVerified()) 1 else 0,
            proto.getShareId(),
            proto.getShareTitle(),
            proto.getShareDesc(),
            proto.getShareImageURL(),
            proto.getIsShowButton(),
            proto.getShareActionButtonName(),
            proto.getShareActionLink(),
            proto.getShareFeaturesIconType()
    )

    /**
     * Any parse error from parseFrom propagates out of this constructor, since no fallback is
     * given.
     */
    constructor(bytes: ByteArray) : this(SharePostProto.parseFrom(bytes))

    /**
     * Null strings and a null ownerId are written as "" and 0, so a decoded entity holds those
     * values instead of null. The verified type collapses to a flag, so a value of 2 encodes as
     * true and decodes back as 1.
     */
    override fun encode(): ByteArray {
        return SharePostProto.newBuilder()
                .setOwnerId(ownerId ?: 0L)
                .setOwnerAvatar(ownerAvatar ?: "")
                .setOwnerName(ownerName ?: "")
                .setOwnerVerified(ownerVerifiedType != 0)
                .setShareId(shareId ?: "")
                .setShareTitle(shareTitle ?: "")
                .setShareDesc(shareDesc ?: "")
                .setShareImageURL(shareImageURL ?: "")
                .setIsShowButton(isShowButton)
                .setShareActionButtonName(shareActionButtonName ?: "")
                .setShareActionLink(shareActionLink ?: "")
                .setShareFeaturesIconType(shareFeaturesIconType ?: "")
                .build().toByteArray()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied to a local so the smart cast to Long holds even though ownerId is a mutable var.
        val _ownerId = ownerId
        // A presence int precedes the long: 1 followed by the value, or 0 alone, which
        // createFromParcel checks before choosing null.
        if (_ownerId != null) {
            parcel.writeInt(1)
            parcel.writeLong(_ownerId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(ownerAvatar)
        parcel.writeString(ownerName)
        parcel.writeInt(ownerVerifiedType)
        parcel.writeString(shareId)
        parcel.writeString(shareTitle)
        parcel.writeString(shareDesc)
        parcel.writeString(shareImageURL)
        // Written as an int 1 or 0, and createFromParcel turns any non-zero int back into true.
        parcel.writeInt(if (isShowButton) 1 else 0)
        parcel.writeString(shareActionButtonName)
        parcel.writeString(shareActionLink)
        parcel.writeString(shareFeaturesIconType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharePostEntity> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<SharePostEntity> {
        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<SharePostEntity?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): SharePostEntity {
            // Values are read positionally in the exact order writeToParcel wrote them, which is
            // also the primary constructor's parameter order.
            return SharePostEntity(
                    if (source.readInt() != 0) {
                        source.readLong()
                    } else null
                    , source.readString()
                    , source.readString()
                    , source.readInt()
                    , source.readString()
                    , source.readString()
                    , source.readString()
                    , source.readString()
                    , source.readInt() != 0
                    , source.readString()
                    , source.readString()
                    , source.readString()
            )
        }
    }
}
