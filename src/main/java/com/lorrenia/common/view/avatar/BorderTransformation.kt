/*
 * Glide transformation that copies the picture onto a bitmap of the same size and strokes a
 * rectangle just inside its edges. The colour resource is resolved each time transform runs, while
 * the cache key and equality use the resource id and the width.
 */
package com.lorrenia.common.view.avatar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.lorrenia.framework.utils.ResourceUtils
import java.security.MessageDigest

/**
 * Glide transformation that draws a border of the colour resource [borderColorRes], [borderWidth]
 * pixels wide, inside the picture's edge (none for a width of 0).
 */
class BorderTransformation(private val borderColorRes: Int, private val borderWidth: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A width of 0 or below returns the input untouched, so no bitmap is taken from the pool.
        if (borderWidth <= 0f) return toTransform
        // The output keeps the input's size; outWidth and outHeight are not used.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val border = Paint(Paint.ANTI_ALIAS_FLAG)
        border.style = Paint.Style.STROKE
        border.color = ResourceUtils.getColor(borderColorRes)
        border.strokeWidth = borderWidth
        // Insetting by half the stroke keeps the whole line inside the bitmap: a width of 6 on a
        // 100x100 bitmap strokes from 3 to 97.
        val half = borderWidth / 2f
        canvas.drawRect(half, half, result.width - half, result.height - half, border)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID:$borderColorRes:$borderWidth".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is BorderTransformation && other.borderColorRes == borderColorRes && other.borderWidth == borderWidth

    override fun hashCode(): Int = (ID.hashCode() * 31 + borderColorRes) * 31 + borderWidth.hashCode()

    private companion object {
        const val ID = "com.lorrenia.common.view.avatar.BorderTransformation"
    }
}
