package com.lorrenia.common.view.bubbleseekbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A 0..100 seek bar (a filter's strength, say) that tells its listener of each change, of the end
 * of a drag (action up) and, after either a drag or a change from code, of the settled value
 * (finally). It runs right to left when set so.
 */
class BubbleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.seekBarStyle) :
    AppCompatSeekBar(context, attrs, defStyleAttr) {

    interface OnProgressChangedListener {
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean)

        fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float)

        fun onProgressFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean)
    }

    /** A listener that hears nothing until the caller overrides what it needs. */
    open class OnProgressChangedListenerAdapter : OnProgressChangedListener {
        override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {}

        override fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}

        override fun onProgressFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {}
    }

    private var listener: OnProgressChangedListener? = null

    init {
        max = 100
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onProgressChanged(this@BubbleSeekBar, progress, progress.toFloat(), fromUser)
                if (!fromUser) {
                    listener?.onProgressFinally(this@BubbleSeekBar, progress, progress.toFloat(), false)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onProgressActionUp(this@BubbleSeekBar, progress, progress.toFloat())
                listener?.onProgressFinally(this@BubbleSeekBar, progress, progress.toFloat(), true)
            }
        })
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        this.listener = listener
    }

    /** Sets the value from code (rounded; 0..100); the listener hears it with fromUser false. */
    fun setProgress(progress: Float) {
        setProgress(Math.round(progress))
    }

    fun setRtl(rtl: Boolean) {
        layoutDirection = if (rtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }
}
