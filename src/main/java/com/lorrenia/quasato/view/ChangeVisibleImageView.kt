package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.util.Timer
import java.util.TimerTask

/**
 * An image that tells its listener when it comes into sight and goes out of it, and runs the timer tasks of its
 * animations (schedule), which cancelTasks drops; leaving the window cancels them too.
 */
class ChangeVisibleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var listener: ChangeVisibleListener? = null
    private var timer: Timer? = null

    fun setChangeVisibleListener(listener: ChangeVisibleListener?) {
        this.listener = listener
    }

    fun schedule(task: TimerTask, delay: Long) {
        (timer ?: Timer(true).also { timer = it }).schedule(task, delay)
    }

    fun cancelTasks() {
        timer?.cancel()
        timer = null
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) listener?.onVisible() else listener?.onInvisible()
    }

    override fun onDetachedFromWindow() {
        cancelTasks()
        super.onDetachedFromWindow()
    }

    interface ChangeVisibleListener {
        fun onVisible()

        fun onInvisible()
    }
}
