/*
 * Wraps one exported image path as a composer attachment of type 3 and carries it through a Parcel
 * as a single nested ImageListModel.ImageItem.
 */
package com.lorrenia.quasato.lofter.composer.picasso

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment
import com.lorrenia.quasato.lofter.composer.image.ImageListModel

/**
 * 用于整理发布器的数据的 class
 */
class PicassoData : Attachment {
    var model: ImageListModel.ImageItem? = null
        private set

    constructor(imagePath: String) {
        // Items built from a path are tagged with source "creation".
        model = ImageListModel.ImageItem(imagePath, 1).also {
            it.source = "creation"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(model, flags)
    }

    override val type: Int
        get() = 3

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        // Reads back the one Parcelable that writeToParcel wrote, passing ImageItem's class loader
        // so the nested type can be resolved.
        model = parcel.readParcelable(ImageListModel.ImageItem::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<PicassoData> {
        override fun createFromParcel(parcel: Parcel): PicassoData {
            return PicassoData(parcel)
        }

        override fun newArray(size: Int): Array<PicassoData?> {
            return arrayOfNulls(size)
        }
    }
}
