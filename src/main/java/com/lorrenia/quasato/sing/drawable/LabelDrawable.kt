/*
 * Draws a padded text badge: the constructor resolves the colour, the sp size and the background
 * once and measures the text; the intrinsic size is the text plus padding, and draw stretches the
 * background over the bounds and centres the text in them.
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
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/**
 * A small label for a song row: [text] in [colorRes] on the [backgroundRes] drawable, sized to
 * the text plus a little padding.
 */
class LabelDrawable(resources: Resources, private val text: String, textSizeSp: Float, @ColorRes colorRes: Int, @DrawableRes backgroundRes: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResourcesCompat.getColor(resources, colorRes, null)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, resources.displayMetrics)
    }
    private val background: Drawable? = ResourcesCompat.getDrawable(resources, backgroundRes, null)
    /**
     * 4dp across and 2dp up and down, in pixels; e.g. density 2.0 gives 8 and 4, so text measuring
     * 40px makes a badge 56px wide.
     */
    private val padH = (4 * resources.displayMetrics.density).toInt()
    private val padV = (2 * resources.displayMetrics.density).toInt()
    private val textBounds = Rect().also { paint.getTextBounds(text, 0, text.length, it) }

    override fun getIntrinsicWidth(): Int = paint.measureText(text).toInt() + padH * 2

    /**
     * Ascent is negative, so this is the font's line height.
     */
    override fun getIntrinsicHeight(): Int = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt() + padV * 2

    override fun draw(canvas: Canvas) {
        background?.bounds = bounds
        background?.draw(canvas)
        val x = bounds.left + (bounds.width() - paint.measureText(text)) / 2
        // Text bounds are measured from the baseline, so subtracting their centre puts the glyphs'
        // middle on the bounds' middle; e.g. a bounds centre of 20 and a glyph centre of -6 give a
        // baseline at 26.
        val y = bounds.exactCenterY() - textBounds.exactCenterY()
        canvas.drawText(text, x, y, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        background?.alpha = alpha
    }

    /**
     * Only the text is filtered; the background keeps its colours.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
