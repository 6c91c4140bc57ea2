/*
 * Holds a width option and a helper that derives a width from the screen.
 */
package com.lorrenia.glidesdk.options

import android.content.Context
import com.bumptech.glide.load.Option

object UrlWidthOptions {

    val urlWidthOption: Option<Int> = Option.memory("com.lorrenia.glidesdk.custom.options.UrlWidth", -1)

    fun calculateWidth(context: Context, colNum: Int): Int {
        val widthPixels = context.resources.displayMetrics.widthPixels
        // A column count of 3 or above 4 gives a third of the screen width, and any other count
        // gives half: 1080 px with 3 columns gives 360.
        val divide = if (colNum <= 4 && colNum != 3) 2 else 3
        return widthPixels / divide
    }
}
