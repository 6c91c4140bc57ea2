/*
 * A Glide bitmap transformation that redraws an image with a separate radius per corner, leaving
 * pixels outside the rounded path transparent. transform paints the source through a clamped
 * shader into a pooled ARGB_8888 bitmap of the same size. equals, hashCode and the disk cache key
 * all derive from the four radii, so results can be shared between transformations with identical
 * settings.
 */
package com.lorrenia.quasato.online.party

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RoundCornerTransformation(private val topLeft: Float = 0f, private val topRight: Float = 0f,
                                private val bottomRight: Float = 0f, private val bottomLeft: Float = 0f) : BitmapTransformation() {

    /**
     * Embeds all four radii in the order topLeft, topRight, bottomLeft, bottomRight. For example,
     * topLeft 8 with the rest 0 ends in "8.00.00.00.0".
     */
    private val ID = "com.devsample.kotlindiary.RoundCorner$topLeft$topRight$bottomLeft$bottomRight"
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        // outWidth and outHeight are not used; the result keeps the source dimensions.
        val width = toTransform.width
        val height = toTransform.height


        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Alpha must be enabled so the area cut off at the corners stays transparent.
        bitmap.setHasAlpha(true)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())

        // Gives an x and y radius for each corner, clockwise from top-left, the layout
        // Path.addRoundRect expects.
        val radii = floatArrayOf(
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
        )

        val path = Path()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)

        return bitmap

    }

    override fun equals(other: Any?): Boolean {
        if (other is RoundCornerTransformation) {
            return this.topLeft == other.topLeft && this.topRight == other.topRight && this.bottomLeft == other.bottomLeft && this.bottomRight == other.bottomRight
        }
        return false
    }

    override fun hashCode(): Int {
        return ID.hashCode() + topLeft.hashCode() + topRight.hashCode() + bottomLeft.hashCode() + bottomRight.hashCode()
    }

    /**
     * Cache entries are separated by the radii because ID_BYTES comes from ID.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(ID_BYTES)
}
