package com.lorrenia.quasato.general.publish.view.cropimage

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.IOException

/** Writes cropped or drawn pictures out. */
object CropImageUtils {

    /** Compresses the bitmap into the uri (a file or content uri); throws when it cannot be written. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveBitmap(context: Context, bitmap: Bitmap, uri: Uri, format: Bitmap.CompressFormat, quality: Int) {
        val out = context.contentResolver.openOutputStream(uri) ?: throw IOException("cannot open $uri")
        out.use {
            if (!bitmap.compress(format, quality, it)) {
                throw IOException("cannot write the picture to $uri")
            }
        }
    }
}
