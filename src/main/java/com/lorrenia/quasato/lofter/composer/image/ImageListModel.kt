/*
 * Parcelable attachment of type 2 that carries a list of ImageItem. Each item has a path, a type,
 * and a size in which -1 means not yet measured. It also carries an optional draft id, a
 * description and a source. The list is written and read as a typed list through the item CREATOR,
 * so the two parcel methods must keep the same field order.
 */
package com.lorrenia.quasato.lofter.composer.image

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment

class ImageListModel() : Attachment() {
    val imageList by lazy { arrayListOf<ImageItem>() }

    /**
     * A null list gives an empty model; each path becomes an item of type 2 with width and height
     * -1.
     */
    constructor(data: List<String>?) : this() {
        data?.forEach { imageList.add(ImageItem(it, imageType = 2)) }
    }

    constructor(parcel: Parcel) : this() {
        // readTypedList fills the lazily created list, which starts empty at this point.
        parcel.readTypedList(imageList, ImageItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(imageList)
    }

    override fun describeContents(): Int {
        return 0
    }

    override val type: Int
        get() = 2

    companion object CREATOR : Parcelable.Creator<ImageListModel> {
        override fun createFromParcel(parcel: Parcel): ImageListModel {
            return ImageListModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageListModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Width and height of -1 mean the size is unknown; ImageListPresenter.buildModel measures such
     * items before they are sent.
     */
    data class ImageItem(
            @JvmField var imagePath: String? = null,
            @JvmField var imageType: Int = 2,
            @JvmField var imageWidth: Int = -1,
            @JvmField var imageHeight: Int = -1
    ) : Parcelable {
        var itemId: Long? = null

        var description: String? = null

        /**
         * 图片来源
         */
        var source: String? = "album"

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()) {
            // writeValue and readValue let a null itemId round-trip; as? Long yields null for
            // anything else.
            itemId = parcel.readValue(Long::class.java.classLoader) as? Long
            description = parcel.readString()
            source = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imagePath)
            parcel.writeInt(imageType)
            parcel.writeInt(imageWidth)
            parcel.writeInt(imageHeight)
            parcel.writeValue(itemId)
            parcel.writeString(description)
            parcel.writeString(source)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ImageItem> {
            override fun createFromParcel(parcel: Parcel): ImageItem {
                return ImageItem(parcel)
            }

            override fun newArray(size: Int): Array<ImageItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Compares only the four constructor fields. Two items that differ only in itemId,
         * description or source are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageItem) return false

            if (imagePath != other.imagePath) {
                return false
            }
            if (imageType != other.imageType) return false
            if (imageWidth != other.imageWidth) return false
            if (imageHeight != other.imageHeight) return false

            return true
        }

        override fun hashCode(): Int {
            // For a null imagePath, Kotlin's nullable hashCode gives 0, so this does not throw.
            var result = imagePath.hashCode()
            result = 31 * result + imageType
            result = 31 * result + imageWidth
            result = 31 * result + imageHeight
            return result
        }

        /**
         * Like equals, leaves out itemId, description and source.
         */
        override fun toString(): String {
            return "Item(imagePath=" + imagePath + ", imageType=" + imageType + ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight + ")"
        }
    }
}
