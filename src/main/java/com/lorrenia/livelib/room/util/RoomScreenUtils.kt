package com.lorrenia.livelib.room.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/** The live room's screen: its whole height, system bars included (the room draws under them). */
object RoomScreenUtils {

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return context.resources.displayMetrics.heightPixels
        val real = DisplayMetrics()
        manager.defaultDisplay.getRealMetrics(real)
        return real.heightPixels
    }
}
