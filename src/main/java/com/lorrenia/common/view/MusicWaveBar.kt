/*
 * Draws four bars whose heights follow a sine wave driven by one repeating animator, which moves
 * phase from 0 to 1 every 900 ms and redraws on each update. The moving flag and phase decide
 * between the wave and the flat rest height.
 */
package com.lorrenia.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.lorrenia.common.R
import kotlin.math.PI
import kotlin.math.sin

/**
 * The bars that dance while a song plays: they move after [startWave], hold still where they are after
 * [pauseWave], and drop to rest after [stopWave].
 */
class MusicWaveBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.common_base_color) }
    private var phase = 0f
    private var moving = false
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 900L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    fun startWave() {
        moving = true
        // A paused animator resumes where it held; an idle one starts from the beginning.
        if (animator.isPaused) animator.resume() else if (!animator.isStarted) animator.start()
    }

    fun pauseWave() {
        if (animator.isStarted) animator.pause()
    }

    fun stopWave() {
        moving = false
        animator.cancel()
        // With phase 0 and moving false, onDraw draws every bar at rest height.
        phase = 0f
        invalidate()
    }

    /** Takes up the wave where [other] (the bar that showed the same playing item before) is. */
    fun syncWith(other: MusicWaveBar) {
        phase = other.phase
        // Phase maps back to play time: a phase of 0.5 puts the animator at 450 ms of its 900 ms
        // cycle.
        animator.currentPlayTime = (phase * animator.duration).toLong()
        invalidate()
    }

    fun start() = startWave()

    fun pause() = pauseWave()

    fun stop() = stopWave()

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Four bars and three gaps, each one slot wide: a width of 70 gives slots of 10 and bars
        // at 0, 20, 40 and 60.
        val slot = width / (BARS * 2f - 1f)
        for (i in 0 until BARS) {
            // Each bar is a quarter cycle ahead of the one before, and its level runs from 0.3 to
            // 1 of the height; a paused bar keeps its last shape because moving stays true.
            val level = if (moving || phase > 0f) 0.3f + 0.7f * abs01(sin(2 * PI * (phase + i / BARS.toFloat())).toFloat()) else 0.3f
            val top = height * (1f - level)
            val left = i * slot * 2f
            canvas.drawRect(left, top, left + slot, height.toFloat(), paint)
        }
    }

    private fun abs01(v: Float) = if (v < 0f) -v else v

    private companion object {
        const val BARS = 4
    }
}
