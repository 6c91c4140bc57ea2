/*
 * A pill-shaped item that draws a centred bitmap and, when selected, a translucent rounded
 * background with a progress outline around its border. onSizeChanged derives all geometry from
 * the height, builds a closed stadium-shaped path and measures its length. Each progress change
 * rebuilds two complementary dash patterns over that length. onDraw strokes the same path with
 * both patterns, so the finished and remaining parts get different colours. Attributes read at
 * construction pick the image and whether progress is shown.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R
import kotlin.math.roundToInt

class VoiceRepairSelectItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var selectedColor = ResourceUtils.getColor(R.color.white_20)
    private var showProgress = true
    private val progressPath = Path()

    /**
     * Clamps to 0..maxProgress, so 150 becomes 100 and -5 becomes 0. Before the first
     * onSizeChanged, pathLength is 0 and the dash patterns have zero length.
     */
    var progress: Int = 0
        set(value) {
            field = when {
                value < 0 -> 0
                value > maxProgress -> maxProgress
                else -> value
            }
            updateDashEffects()
            invalidate()
        }

    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val dashPaint = Paint()
    private var progressEffect: DashPathEffect? = null
    private var remainingEffect: DashPathEffect? = null

    /**
     * Stays null when no attributes are given, and then no image is drawn. With attributes it
     * defaults to icon_repair_none.
     */
    private var centerImage: Int? = null

    private var maxProgress: Int = 100
    private val outerRect = RectF()
    private var padding = 0
    private val imageRect = RectF()
    private var bitmapSize = 0
    private var cornerRadius = 0
    private var strokeWidth = 0
    /**
     * Rounded length of progressPath. It is 0 until the view first gets a size.
     */
    private var pathLength: Int = 0

    init {
        readAttributes(attrs)
        initPaints()
    }

    val isComplete: Boolean
        get() = progress == maxProgress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isSelected) {
            drawSelectedBackground(canvas)
        }
        drawCenterImage(canvas)
        // The outline is hidden at full progress even while selected, and it is always hidden when
        // show_progress is false.
        if (isSelected && showProgress && progress != maxProgress) {
            drawProgress(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For h = 48 and w = 120 this gives cornerRadius 24, strokeWidth 2, padding 3 and
        // bitmapSize 36. That makes outerRect (4, 4, 116, 44) and imageRect (42, 6, 78, 42).
        cornerRadius = (h / 2f).roundToInt()
        strokeWidth = (h / 24f).roundToInt()
        padding = (h / 16f).roundToInt()
        bitmapSize = (h * 3 / 4f).roundToInt()
        val offset = strokeWidth / 2f
        val bitmapOffset = padding
        outerRect.set(
            bitmapOffset + offset,
            bitmapOffset + offset,
            w - bitmapOffset - offset,
            h - bitmapOffset - offset
        )
        imageRect.set(
            (w - bitmapSize) / 2f,
            (h - bitmapSize) / 2f,
            (w + bitmapSize) / 2f,
            (h + bitmapSize) / 2f
        )
        // The path uses the height-derived strokeWidth for its inset, not the paints' 2dp stroke
        // width.
        progressPath.reset()
        // move start point
        progressPath.moveTo(
            cornerRadius + strokeWidth / 2f,
            strokeWidth / 2f
        )
        // 上边线 + 右半圆弧
        progressPath.rLineTo(w - cornerRadius * 2 - strokeWidth / 2f, 0f)
        val rightHalfCircle = RectF(
            w - cornerRadius * 2 - 2 * strokeWidth / 2f,
            strokeWidth / 2f,
            w - strokeWidth / 2f,
            h.toFloat() - strokeWidth / 2
        )
        // A 180° sweep starting at 270° runs down the right end from its top to its bottom.
        progressPath.arcTo(rightHalfCircle, 270f, 180f)
        // 下边线 + 左半圆弧
        progressPath.rLineTo(strokeWidth / 2f + cornerRadius * 2 - w, 0f)
        val leftHalfCircle = RectF(
            strokeWidth / 2f,
            strokeWidth / 2f,
            cornerRadius * 2 + 2 * strokeWidth / 2f,
            h.toFloat() - strokeWidth / 2
        )
        // A 180° sweep starting at 90° runs up the left end back to the top edge.
        progressPath.arcTo(leftHalfCircle, 90f, 180f)

        // forceClosed is true, so the closing segment is included in the measured length.
        pathLength =
            PathMeasure(progressPath, true).length.roundToInt()

        updateDashEffects()
    }

    private fun updateDashEffects() {
        // With pathLength 300 and progress 40, progressLength is 120. progressEffect then uses
        // intervals [120, 180] and remainingEffect uses [180, 120]. The remaining phase is shifted
        // back by progressLength, so its dash covers exactly the gap of the progress pattern.
        // width / 2 is integer division.
        val progressLength = (pathLength.toFloat() * progress / maxProgress)
        Logger.log("width${width} --> connerRadius${cornerRadius}")
        progressEffect =
            DashPathEffect(
                floatArrayOf(progressLength, pathLength - progressLength),
                (cornerRadius - width / 2).toFloat()
            )
        remainingEffect =
            DashPathEffect(
                floatArrayOf(pathLength - progressLength, progressLength),
                cornerRadius - width / 2 - progressLength
            )
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Without attributes, centerImage stays null and showProgress stays true.
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.VoiceRepairSelectItemView)
            centerImage =
                a.getResourceId(
                    R.styleable.VoiceRepairSelectItemView_center_image,
                    R.drawable.icon_repair_none
                )
            showProgress =
                a.getBoolean(R.styleable.VoiceRepairSelectItemView_show_progress, true)
            a.recycle()
        }
    }

    private fun initPaints() {
        setWillNotDraw(false)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
        fillPaint.isFilterBitmap = true
        fillPaint.isDither = true
        fillPaint.isAntiAlias = true
        fillPaint.color = ResourceUtils.getColor(R.color.white_20)
        fillPaint.style = Paint.Style.FILL

        strokePaint.isFilterBitmap = true
        strokePaint.isDither = true
        strokePaint.isAntiAlias = true
        strokePaint.color = ResourceUtils.getColor(R.color.control_tray_control)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = DensityUtils.dpToPx(2f).toFloat()

        dashPaint.isFilterBitmap = true
        dashPaint.isDither = true
        dashPaint.isAntiAlias = true
        dashPaint.color = ResourceUtils.getColor(R.color.white_15)
        dashPaint.style = Paint.Style.STROKE
        dashPaint.strokeWidth = DensityUtils.dpToPx(2f).toFloat()
    }

    /**
     * Strokes the path twice with the complementary patterns: the done part in
     * control_tray_control and the rest in white_15.
     */
    private fun drawProgress(canvas: Canvas?) {
        strokePaint.pathEffect = progressEffect
        canvas?.drawPath(progressPath, strokePaint)
        dashPaint.pathEffect = remainingEffect
        canvas?.drawPath(progressPath, dashPaint)
    }

    private fun drawCenterImage(canvas: Canvas?) {
        centerImage?.let {
            // fillPaint is shared with the background, so its colour is reset before each use.
            fillPaint.color = ResourceUtils.getColor(R.color.white)
            // Fetches the bitmap on every draw and scales it into imageRect.
            canvas?.drawBitmap(ResourceUtils.getBitmap(it), null, imageRect, fillPaint)
        }
    }

    private fun drawSelectedBackground(canvas: Canvas?) {
        fillPaint.color = selectedColor
        // A corner radius of half the height gives fully rounded ends.
        canvas?.drawRoundRect(outerRect, outerRect.height() / 2, outerRect.height() / 2, fillPaint)
    }

    companion object {
    }
}
