package com.quasato.lorrenia.capturelib.capture.ui.view.trim

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Picks a part of a music by dragging: the sound wave spans the whole music and the selected
 * window (its length fixed by [setTrimRange]) moves with the finger, reporting its start and end
 * (ms) to [trimListener].
 */
class TrimSoundWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    interface TrimListener {
        fun onTrimStart()
        fun onTrimChanged(startTime: Long, endTime: Long)
        fun onTrimEnd(startTime: Long, endTime: Long)
    }

    var trimListener: TrimListener? = null

    var startTime: Long = 0L
        private set
    var endTime: Long = 0L
        private set

    private var totalTime: Long = 0L
    private var lastX = 0f
    private val waveView = SoundWaveView(context, attrs)

    init {
        addView(waveView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** The selected window [startTime, endTime] of a music totalTime ms long. */
    fun setTrimRange(startTime: Long, endTime: Long, totalTime: Long) {
        this.totalTime = totalTime
        this.startTime = startTime.coerceIn(0L, totalTime)
        this.endTime = endTime.coerceIn(this.startTime, totalTime)
        showSelection()
    }

    private fun showSelection() {
        if (totalTime <= 0L) return
        waveView.setSelectionBounds(startTime.toFloat() / totalTime, endTime.toFloat() / totalTime)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (totalTime <= 0L || width == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                trimListener?.onTrimStart()
            }
            MotionEvent.ACTION_MOVE -> {
                // The window moves by the finger's distance, measured in the music's time.
                val delta = ((event.x - lastX) / width * totalTime).toLong()
                lastX = event.x
                val length = endTime - startTime
                startTime = (startTime + delta).coerceIn(0L, totalTime - length)
                endTime = startTime + length
                showSelection()
                trimListener?.onTrimChanged(startTime, endTime)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> trimListener?.onTrimEnd(startTime, endTime)
        }
        return true
    }
}
