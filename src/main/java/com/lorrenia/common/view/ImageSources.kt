/*
 * Thin factories that hand each kind of source to the subsampling library's ImageSource.
 */
package com.lorrenia.common.view

import android.graphics.Bitmap
import android.net.Uri
import com.davemorrissey.labs.subscaleview.ImageSource

/**
 * Where a [SubsamplingScaleImageView] takes its picture from.
 */
object ImageSources {
    @JvmStatic
    fun bitmap(bitmap: Bitmap): ImageSource = ImageSource.bitmap(bitmap)

    @JvmStatic
    fun uri(uri: Uri): ImageSource = ImageSource.uri(uri)

    /**
     * A path becomes a file URI, so it is read like any other uri source.
     */
    @JvmStatic
    fun file(path: String): ImageSource = ImageSource.uri(Uri.fromFile(java.io.File(path)))

    @JvmStatic
    fun resource(resId: Int): ImageSource = ImageSource.resource(resId)
}
