/*
 * The picture is copied onto a pooled bitmap of its own size, since outWidth and outHeight are not
 * used. A black linear gradient is then painted over the whole bitmap, clear at start and reaching
 * the veil colour at end. equals, hashCode and the disk cache key are all built from the same four
 * settings, so Glide keeps separate cached results for each set of settings.
 */
package com.lorrenia.glidesdk.image.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Fades a picture into dark along one direction, so that text laid over it stays readable: from
 * [start] to [end] (fractions of the picture's height, or width when [orientation] is
 * HORIZONTAL) a black veil grows from clear to [maxAlpha].
 */
class ImageFadeTransform(
        context: Context,
        private val orientation: Int,
        private val start: Float,
        private val end: Float,
        private val maxAlpha: Float
) : BitmapTransformation() {

    companion object {
        const val VERTICAL = 0
        const val HORIZONTAL = 1
        private const val ID = "com.lorrenia.glidesdk.image.transform.ImageFadeTransform"
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // A source with no config falls back to ARGB_8888.
        val result = pool.get(width, height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val length = if (orientation == HORIZONTAL) width else height
        // Alpha is clamped to between 0 and 1 before scaling. For example, 0.6 gives int(153.0),
        // which is 153.
        val veil = Color.argb((maxAlpha.coerceIn(0f, 1f) * 255).toInt(), 0, 0, 0)
        // For example, with a height of 1000, start 0.5 and end 1, the fade runs from y 500 to y
        // 1000.
        val from = start * length
        val to = end * length
        val shader = if (orientation == HORIZONTAL) {
            // CLAMP leaves the area before from fully clear and the area past to at the full veil.
            LinearGradient(from, 0f, to, 0f, Color.TRANSPARENT, veil, Shader.TileMode.CLAMP)
        } else {
            LinearGradient(0f, from, 0f, to, Color.TRANSPARENT, veil, Shader.TileMode.CLAMP)
        }
        val paint = Paint()
        paint.shader = shader
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Every setting is part of the key, so changing any one of them loads a separately cached
        // result.
        messageDigest.update("$ID$orientation/$start/$end/$maxAlpha".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is ImageFadeTransform && other.orientation == orientation &&
            other.start == start && other.end == end && other.maxAlpha == maxAlpha

    override fun hashCode(): Int = "$ID$orientation/$start/$end/$maxAlpha".hashCode()
}
