package com.lorrenia.livelib.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.lorrenia.glidesdk.ImageLoader2
import java.security.MessageDigest

/** Pictures shown blurred, as the background of a call that is ending. */
object ImageBlurUtils {

    @JvmStatic
    fun loadBlurImage(context: Context, imageView: ImageView?, url: String?) {
        imageView ?: return
        ImageLoader2.with(context).load(url).transform(BlurTransformation).into(imageView)
    }

    /** A small picture scaled down and up again: its detail is gone, its colours stay. */
    private object BlurTransformation : BitmapTransformation() {
        private const val ID = "com.lorrenia.livelib.utils.ImageBlurUtils.Blur"

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val small = Bitmap.createScaledBitmap(toTransform, (outWidth / 16).coerceAtLeast(1), (outHeight / 16).coerceAtLeast(1), true)
            return Bitmap.createScaledBitmap(small, outWidth, outHeight, true)
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ID.toByteArray())
        }
    }
}
