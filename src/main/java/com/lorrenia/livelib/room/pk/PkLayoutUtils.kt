package com.lorrenia.livelib.room.pk

import android.content.Context
import android.graphics.Rect

/**
 * Where a PK's two videos stand on the screen: side by side across its width, from 95/640 of its
 * height down, 253/640 of it high (the regions of VideoLayout.createTwoUserLayout, which the
 * mixed stream uses).
 */
object PkLayoutUtils {
    private const val TOP = 0.1484375
    private const val HEIGHT = 0.3953125

    /** The area on the screen of [context]'s display. */
    fun getLayoutRect(context: Context): Rect {
        val metrics = context.resources.displayMetrics
        return getLayoutRect(metrics.widthPixels, metrics.heightPixels)
    }

    /** The area on a screen [screenWidth] by [screenHeight] pixels. */
    fun getLayoutRect(screenWidth: Int, screenHeight: Int): Rect {
        val top = (screenHeight * TOP).toInt()
        return Rect(0, top, screenWidth, top + (screenHeight * HEIGHT).toInt())
    }
}
