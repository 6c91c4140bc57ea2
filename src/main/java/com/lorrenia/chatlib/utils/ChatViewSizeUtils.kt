package com.lorrenia.chatlib.utils

import android.graphics.BitmapFactory
import android.graphics.Rect
import com.lorrenia.framework.utils.ResourceUtils

/**
 * The sizes of the chat's bubbles: a voice message's grows with its length, a picture's keeps the picture's
 * shape within a box.
 */
object ChatViewSizeUtils {
    private const val MAX_IMAGE_DP = 160
    private const val MIN_IMAGE_DP = 60

    /** A voice bubble's width for a message of duration seconds: 80dp, and 3dp more a second up to 60. */
    fun getWidth(duration: Int): Int = ResourceUtils.dp2px(80 + 3 * duration.coerceIn(0, 60))

    /** A picture of width by height scaled into the box, its shorter side no less than the minimum. */
    fun getImageRect(width: Int, height: Int): Rect {
        val max = ResourceUtils.dp2px(MAX_IMAGE_DP)
        val min = ResourceUtils.dp2px(MIN_IMAGE_DP)
        val scale = max.toFloat() / maxOf(width, height)
        val w = (width * scale).toInt().coerceAtLeast(min)
        val h = (height * scale).toInt().coerceAtLeast(min)
        return Rect(0, 0, w, h)
    }

    /** The box of the picture in the file at path, read from its header; a square box when it can't be read. */
    fun getLocalImageRect(path: String?): Rect {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return if (options.outWidth > 0 && options.outHeight > 0) getImageRect(options.outWidth, options.outHeight)
        else getImageRect(1, 1)
    }
}
