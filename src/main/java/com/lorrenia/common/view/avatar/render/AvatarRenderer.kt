package com.lorrenia.common.view.avatar.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.lorrenia.common.view.avatar.decoration.AvatarDecoration

/**
 * Draws a decoration as a ring around the avatar, in a colour that tells one decoration id from another.
 */
open class AvatarRenderer {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    open fun draw(canvas: Canvas, bounds: RectF, decoration: AvatarDecoration) {
        val stroke = bounds.width() / 12f
        paint.strokeWidth = stroke
        paint.color = COLORS[decoration.id % COLORS.size]
        val radius = (minOf(bounds.width(), bounds.height()) - stroke) / 2f
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint)
    }

    private companion object {
        val COLORS = intArrayOf(0xFFFFC107.toInt(), 0xFF03A9F4.toInt(), 0xFFE91E63.toInt(), 0xFF8BC34A.toInt(), 0xFF9C27B0.toInt())
    }
}
