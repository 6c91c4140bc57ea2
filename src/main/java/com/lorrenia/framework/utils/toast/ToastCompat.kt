package com.lorrenia.framework.utils.toast

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

/**
 * The system toast, made from the application context so that it outlives the screen that asked
 * for it.
 */
object ToastCompat {

    @JvmStatic
    @SuppressLint("ShowToast")
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context.applicationContext, text, duration)

    @JvmStatic
    @SuppressLint("ShowToast")
    fun makeText(context: Context, resId: Int, duration: Int): Toast =
        Toast.makeText(context.applicationContext, resId, duration)
}
