/*
 * Draws a price as bold text with no padding or background: its size is the measured text width
 * and the line height, and draw places the text at the left edge, centred up and down.
 */
package com.lorrenia.quasato.sing.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * A song's price in coins, drawn as text in [colorRes].
 */
class PriceDrawable(resources: Resources, price: Int, textSizeSp: Float, @ColorRes colorRes: Int) : Drawable() {
    /**
     * The plain decimal number, e.g. 120 becomes "120".
     */
    private val text = price.toString()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResourcesCompat.getColor(resources, colorRes, null)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, resources.displayMetrics)
        // The paint simulates bold, so no bold typeface is needed.
        isFakeBoldText = true
    }
    private val textBounds = Rect().also { paint.getTextBounds(text, 0, text.length, it) }

    override fun getIntrinsicWidth(): Int = paint.measureText(text).toInt()

    override fun getIntrinsicHeight(): Int = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt()

    override fun draw(canvas: Canvas) {
        // Same baseline calculation as LabelDrawable: the glyphs' centre lands on the bounds'
        // centre.
        val y = bounds.exactCenterY() - textBounds.exactCenterY()
        // Left-aligned, so any extra width stays empty on the right.
        canvas.drawText(text, bounds.left.toFloat(), y, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
