/*
 * A Parcelable holding one sticker's style, text and placement, written to and read from a Parcel
 * field by field.
 */
package com.lorrenia.baserecord.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A text sticker placed on a video cover: its style, text, and where and how it lies on the cover
 * (position, rotation and scale).
 */
class StickerModel() : Parcelable {
    /**
     * Defaults for a new sticker: scale 1, with no rotation or offset.
     */
    var styleId: Int = -1
    var drawText: String? = null
    var rotation: Float = 0f
    var scaleX: Float = 1f
    var scaleY: Float = 1f
    var x: Float = 0f
    var y: Float = 0f

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * be added to the other at the same place, or every later field reads the wrong value.
     */
    private constructor(parcel: Parcel) : this() {
        styleId = parcel.readInt()
        drawText = parcel.readString()
        rotation = parcel.readFloat()
        scaleX = parcel.readFloat()
        scaleY = parcel.readFloat()
        x = parcel.readFloat()
        y = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(styleId)
        parcel.writeString(drawText)
        parcel.writeFloat(rotation)
        parcel.writeFloat(scaleX)
        parcel.writeFloat(scaleY)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StickerModel> {
        override fun createFromParcel(parcel: Parcel): StickerModel = StickerModel(parcel)

        override fun newArray(size: Int): Array<StickerModel?> = arrayOfNulls(size)
    }
}
