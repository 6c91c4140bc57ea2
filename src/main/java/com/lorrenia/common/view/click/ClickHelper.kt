package com.lorrenia.common.view.click

import android.os.SystemClock
import android.view.View

/**
 * Gives a view a click listener that lets a second tap within [INTERVAL_MS] of the first pass unheard
 * (a double tap opens nothing twice).
 */
class ClickHelper private constructor(private val view: View) {

    private var lastClick = 0L

    fun setOnClickListener(listener: View.OnClickListener?) {
        if (listener == null) {
            view.setOnClickListener(null)
            return
        }
        view.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick >= INTERVAL_MS) {
                lastClick = now
                listener.onClick(v)
            }
        }
    }

    companion object {
        const val INTERVAL_MS = 500L

        @JvmStatic
        fun of(view: View): ClickHelper = ClickHelper(view)
    }
}
