/*
 * Turns a Glide bitmap into a round avatar: transform centre-crops to the smaller requested side,
 * paints that square through a shader as a circle on a new bitmap, and strokes an optional ring.
 * equals, hashCode and updateDiskCacheKey all derive from the border colour and width, so Glide
 * caches results with different borders separately.
 */
package com.lorrenia.common.view.avatar

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation for avatars: crops the picture to a centred circle and draws a border of
 * [borderColor] and [borderWidth] pixels on its edge (none for a width of 0).
 */
class AvatarTransformation(private val borderColor: Int, private val borderWidth: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A 200x120 request gives a 120x120 output holding a circle of radius 60.
        val size = minOf(outWidth, outHeight)
        val square = TransformationUtils.centerCrop(pool, toTransform, size, size)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        // The corners outside the circle must stay transparent, which needs the alpha flag.
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        if (borderWidth > 0f) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG)
            border.style = Paint.Style.STROKE
            border.color = borderColor
            border.strokeWidth = borderWidth
            // The stroke is centred on its path, so the radius shrinks by half the width to keep
            // the ring inside the bitmap; a width of 4 at radius 60 strokes at 58.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border)
        }
        // The intermediate square goes back to the pool unless centerCrop returned the input
        // itself, which Glide still owns.
        if (square != toTransform) pool.put(square)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID:$borderColor:$borderWidth".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is AvatarTransformation && other.borderColor == borderColor && other.borderWidth == borderWidth

    override fun hashCode(): Int = (ID.hashCode() * 31 + borderColor) * 31 + borderWidth.hashCode()

    private companion object {
        const val ID = "com.lorrenia.common.view.avatar.AvatarTransformation"
    }
}
