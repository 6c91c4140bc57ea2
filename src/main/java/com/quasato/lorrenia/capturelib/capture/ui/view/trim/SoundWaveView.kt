/*
 * Draws rounded bars of random height for a trim control and tints a selected range and a
 * play-progress range over them. The bars are rebuilt from the view size in onSizeChanged; their
 * heights come from Random, not from audio data. onDraw draws into a saved layer whose horizontal
 * extent comes from the offsets. The selection and progress are painted with SRC_ATOP, so color
 * lands only on bar pixels. Selection and play positions are kept as fractions of viewWidth.
 * scrollBy turns pixel deltas into fractions and clamps them, and mirrorX flips x coordinates in
 * RTL layouts.
 */
package com.quasato.lorrenia.capturelib.capture.ui.view.trim

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import java.util.Random

class SoundWaveView @JvmOverloads constructor(ctx: Context, set: AttributeSet? = null, defStyle: Int = 0) : View(ctx, set, defStyle) {

    companion object {
        /**
         * The margin and width defaults are pixel sizes; the min and max heights are fractions of
         * the view height.
         */
        private var WAVES_WIDTH_PX = 18
        private var WAVES_MIN_HEIGHT = 0.25f
        private var WAVES_MAX_HEIGHT = 0.75f
        private var DEFAULT_MARGIN = 9

        private val DEFAULT_WAVE_COLOR = Color.parseColor("#26FFFFFF")
        private val DEFAULT_SELECTED_COLOR = Color.parseColor("#80FFD100")
        private val DEFAULT_PLAY_PROGRESS_COLOR = Color.parseColor("#FFFFD100")

        /**
         * SRC_ATOP paints only where the layer already has pixels, which limits the tints to the
         * bars.
         */
        val SRC_ATOP_MODE: PorterDuffXfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }
    }

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * These are fractions of viewWidth in the range 0..1; unSelectedWidthPercent is 1 minus the
     * selection width and is the upper bound for the selection start.
     */
    private var selectStartPercent = 0f
    private var selectWidthPercent = 0f
    private var unSelectedWidthPercent = 0f
    private var playStartPercent = 0f
    private var playWidthPercent = 0f

    private var leftOffset = 0
    private var rightOffset = 0
    private var middleOffset = 0
    private var pointOffset = 0


    private var waveDefaultColor = DEFAULT_WAVE_COLOR
    private var waveSelectedColor = DEFAULT_SELECTED_COLOR
    private var wavePlayProgressColor = DEFAULT_PLAY_PROGRESS_COLOR
    private var waveMinHeight = WAVES_MIN_HEIGHT
    private var waveMaxHeight = WAVES_MAX_HEIGHT
    private var waveMargin = DEFAULT_MARGIN
    private var waveWidth = WAVES_WIDTH_PX

    private val waveRectangleList: MutableList<RectF> by lazy { mutableListOf<RectF>() }

    private val paint by lazy { Paint() }

    init {
        if (set != null) {
            // An attribute left out of the XML keeps its default; an exception skips the remaining
            // attributes, which also keep their defaults.
            ctx.obtainStyledAttributes(set, R.styleable.capturelib_SoundWaveView).let {
                try {
                    waveDefaultColor = it.getColor(R.styleable.capturelib_SoundWaveView_waveDefaultColor, DEFAULT_WAVE_COLOR)
                    waveSelectedColor = it.getColor(R.styleable.capturelib_SoundWaveView_waveSelectedColor, DEFAULT_SELECTED_COLOR)
                    wavePlayProgressColor = it.getColor(R.styleable.capturelib_SoundWaveView_wavePlayProgressColor, DEFAULT_PLAY_PROGRESS_COLOR)

                    waveMinHeight = it.getFloat(R.styleable.capturelib_SoundWaveView_waveMinHeight, WAVES_MIN_HEIGHT)
                    waveMaxHeight = it.getFloat(R.styleable.capturelib_SoundWaveView_waveMaxHeight, WAVES_MAX_HEIGHT)
                    waveMargin = it.getDimensionPixelSize(R.styleable.capturelib_SoundWaveView_waveMargin, DEFAULT_MARGIN)
                    waveWidth = it.getDimensionPixelSize(R.styleable.capturelib_SoundWaveView_waveWidth, WAVES_WIDTH_PX)
                } catch (e: Exception) {
                }
                it.recycle()
            }
        }
        initPaint()
    }

    private fun initPaint() {
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // The layer in onDraw reaches one screen width past its left edge.
        pointOffset = ScreenUtils.getScreenWidth()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Logger.d("onSizeChanged: $w<--->$h")
        viewWidth = w
        viewHeight = h
        buildWaveRectangles(viewWidth, viewHeight)
    }

    /**
     * The width becomes wl / trimRatio pixels, for example 30000 / 10 = 3000; assigning
     * layoutParams requests a layout, and the new size rebuilds the bars through onSizeChanged.
     */
    fun setWaveLength(wl: Long, trimRatio: Float) {
        Logger.log("initData:$wl")
        with(layoutParams) {
            width = (wl / trimRatio).toInt()
            height = layoutParams.height
            layoutParams = this
        }
    }

    private fun buildWaveRectangles(vw: Int, vh: Int) {

        // This skips the work until the view has a real size.
        if (vw == 0 || vh == 0) return

        waveRectangleList.clear()

        // The bar count uses integer division, and the margin is then widened to spread the
        // leftover pixels. With vw 100, a margin of 9 and a width of 18, that gives 100 / 27 = 3
        // bars and a margin of 100 / 3 - 18 = 15. The new waveMargin stays in the field for later
        // rebuilds.
        val waveLength = vw / (waveMargin + waveWidth)

        waveMargin = vw / waveLength - waveWidth

        val mRandom = Random()

        val maxHeight = (waveMaxHeight * vh).toInt()
        val minHeight = (waveMinHeight * vh).toInt()

        for (i in 0 until waveLength) {
            // Height is drawn from the min..max range, inclusive: by default 25..75 for vh 100.
            val randomHeight = mRandom.nextInt(maxHeight - minHeight + 1) + minHeight
            // Each bar starts after one margin; with a margin of 15 and a width of 18, the bars
            // start at 15, 48 and 81.
            val start = waveMargin + i.toFloat() * (waveMargin + waveWidth)
            val top = ((vh - randomHeight) / 2f)

            // mirrorX reverses the order of x values, so in RTL the far edge becomes left and the
            // rectangle keeps left below right.
            if (ResourceUtils.isRtl()) {
                waveRectangleList.add(RectF(mirrorX(start + waveWidth), top, mirrorX(start), top + randomHeight))
            } else {
                waveRectangleList.add(RectF(mirrorX(start), top, mirrorX(start + waveWidth), top + randomHeight))
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: with leftOffset 500, rightOffset 200, middleOffset 100 and a screen width of
        // 1080, the layer spans 300 to 1680, which is then capped at viewWidth.
        var firstHalfLength = leftOffset - rightOffset
        if (firstHalfLength < 0) firstHalfLength = 0
        var secondHalfLength = pointOffset + firstHalfLength + rightOffset + middleOffset
        if (secondHalfLength > viewWidth) secondHalfLength = viewWidth

        paint.xfermode = null
        // The overload that takes save flags is deprecated from API 28; both calls draw into an
        // offscreen layer that restoreToCount merges back.
        val save = if (Build.VERSION.SDK_INT >= 28) canvas.saveLayer(firstHalfLength.toFloat(), 0f, secondHalfLength.toFloat(), viewHeight.toFloat(), paint)
        else canvas.saveLayer(firstHalfLength.toFloat(), 0f, secondHalfLength.toFloat(), viewHeight.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
        // The bars must be drawn first so the SRC_ATOP tints have pixels to cover, and progress is
        // drawn after the selection so it shows on top.
        drawWaves(canvas)
        drawSelection(canvas)
        drawPlayProgress(canvas)
        canvas.restoreToCount(save)
    }

    private fun drawWaves(canvas: Canvas) {
        paint.xfermode = null
        paint.color = waveDefaultColor
        // A radius of half the bar width gives fully rounded ends.
        val radius = waveWidth / 2f
        waveRectangleList.forEach {
            canvas.drawRoundRect(it, radius, radius, paint)
        }
    }

    private fun drawSelection(canvas: Canvas) {
        paint.xfermode = SRC_ATOP_MODE
        paint.color = waveSelectedColor
        // In RTL the end fraction is mirrored into the left edge, so the rectangle stays ordered.
        canvas.drawRect(if (ResourceUtils.isRtl()) mirrorX((selectStartPercent + selectWidthPercent) * viewWidth) else mirrorX(selectStartPercent * viewWidth), 0f,
                if (ResourceUtils.isRtl()) mirrorX(selectStartPercent * viewWidth) else mirrorX((selectStartPercent + selectWidthPercent) * viewWidth), viewHeight.toFloat(), paint)
    }

    private fun drawPlayProgress(canvas: Canvas) {
        paint.xfermode = SRC_ATOP_MODE
        paint.color = wavePlayProgressColor
        canvas.drawRect(if (ResourceUtils.isRtl()) mirrorX((playStartPercent + playWidthPercent) * viewWidth) else mirrorX(playStartPercent * viewWidth), 0f,
                if (ResourceUtils.isRtl()) mirrorX(playStartPercent * viewWidth) else mirrorX((playStartPercent + playWidthPercent) * viewWidth), viewHeight.toFloat(), paint)
    }

    /**
     * A new selection clears the play progress.
     */
    fun setSelectionBounds(start: Float, end: Float) {
        selectStartPercent = start
        selectWidthPercent = end - start
        unSelectedWidthPercent = 1f - selectWidthPercent
        resetPlayProgress()
        invalidate()
    }

    /**
     * Playback starts at the selection start, and its width is clamped to 0..selectWidthPercent.
     * For example, a start of 0.2, a width of 0.5 and an end of 0.9 gives 0.7, clamped to 0.5.
     */
    fun setPlayBounds(end: Float) {
        playStartPercent = selectStartPercent
        playWidthPercent = end - playStartPercent
        when {
            playWidthPercent < 0 -> playWidthPercent = 0f
            playWidthPercent > selectWidthPercent -> playWidthPercent = selectWidthPercent
            else -> {
            }
        }
        invalidate()
    }

    /**
     * Offsets are only stored here and take effect on the next draw, since nothing is invalidated.
     */
    fun setStartOffset(offset: Int) {
        leftOffset = offset
    }

    fun setOffsets(leftOffset: Int, middleOffset: Int) {
        // The first argument is stored as rightOffset, which onDraw subtracts from leftOffset.
        rightOffset = leftOffset
        this.middleOffset = middleOffset
    }

    private fun resetPlayProgress() {
        playStartPercent = 0f
        playWidthPercent = 0f
    }

    /**
     * The pixel getters multiply a fraction by viewWidth and truncate the result.
     */
    fun getStartWidth(): Int {
        return (selectStartPercent * viewWidth).toInt()
    }

    fun getStartPercent(): Float {
        return selectStartPercent
    }

    fun getEndWidth(): Int {
        return (getEndPercent() * viewWidth).toInt()
    }

    fun getEndPercent(): Float {
        return selectStartPercent + selectWidthPercent
    }

    fun getMiddleWidth(): Int {
        return (getMiddlePercent() * viewWidth).toInt()
    }

    fun getMiddlePercent(): Float {
        return selectStartPercent + selectWidthPercent / 2
    }

    /**
     * Only the width changes; the start and the play progress stay. postInvalidate allows calls
     * off the UI thread.
     */
    fun setSelectedWidth(width: Float) {
        selectWidthPercent = width
        unSelectedWidthPercent = 1f - width
        postInvalidate()
    }

    /**
     * This returns 0 before layout. Example: with viewWidth 1000, a start of 0.1 and an offset of
     * -200, the fraction -0.2 is clamped to -0.1, and the method returns -100 pixels in LTR.
     */
    fun scrollBy(offset: Float): Float {
        if (viewWidth <= 0) return 0f
        return clampScroll(offset / viewWidth) * viewWidth
    }

    /**
     * The selection start stays within 0..unSelectedWidthPercent, so the selection end never
     * passes 1; in RTL the applied delta is returned negated.
     */
    private fun clampScroll(offset: Float): Float {
        var off = offset
        if (off + selectStartPercent < 0) {
            off = -selectStartPercent
        } else if (off + selectStartPercent > unSelectedWidthPercent) {
            off = unSelectedWidthPercent - selectStartPercent
        }
        selectStartPercent += off
        postInvalidate()
        return if (ResourceUtils.isRtl()) -off else off
    }

    private fun mirrorX(x: Float): Float {
        return if (ResourceUtils.isRtl()) {
            viewWidth - x
        } else {
            x
        }
    }
}
