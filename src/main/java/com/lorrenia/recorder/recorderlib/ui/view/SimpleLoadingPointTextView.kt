package com.lorrenia.recorder.recorderlib.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A loading text followed by dots that grow one by one ("Loading", "Loading.", ... "Loading...")
 * while the view is shown.
 */
class SimpleLoadingPointTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {

    private var loadingText: String = ""
    private var points = 0

    private val step = object : Runnable {
        override fun run() {
            points = (points + 1) % (MAX_POINTS + 1)
            text = loadingText + ".".repeat(points)
            postDelayed(this, STEP_MS)
        }
    }

    fun setLoadingText(text: String?) {
        loadingText = text ?: ""
        points = 0
        this.text = loadingText
        restart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(step)
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        restart()
    }

    private fun restart() {
        removeCallbacks(step)
        if (visibility == VISIBLE && loadingText.isNotEmpty()) {
            postDelayed(step, STEP_MS)
        }
    }

    companion object {
        private const val MAX_POINTS = 3
        private const val STEP_MS = 400L
    }
}
