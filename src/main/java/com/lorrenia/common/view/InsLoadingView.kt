package com.lorrenia.common.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import com.lorrenia.common.R
import com.lorrenia.framework.utils.ResourceUtils
import kotlin.math.min

/**
 * Circular loading view: a ring filled with the image drawable, plus either a solid idle circle or
 * spinning dashed arcs inside it, chosen by loadingState.
 */
class InsLoadingView : AppCompatImageView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun start() {
        // The animators start right away, at the end of createAnimators.
        loadingState = STATE_LOADING
        createAnimators()
    }

    /**
     * 停止
     */
    fun reset() {
        // Angles and sweep direction return to their first-cycle values, so a later start() begins
        // from 0.
        spinAngle = 0f
        sweepAngle = 0f
        reverse = true
        stopAnimators()
        // -1 is STATE_IDLE, so the next draw shows the solid inner circle instead of the arcs.
        loadingState = -1
        postInvalidate()
    }

    /**
     * Null leaves every colour unchanged. The track paint is cached in pitch, so new gradient
     * colours reach the arcs only after onSizeChanged clears it. solidColor is read on every idle
     * draw.
     */
    fun setDefaultColor(@ColorInt _defaultColor: Int?) {
        _defaultColor?.let { color ->
            gradientStartColor = color
            gradientEndColor = color
            solidColor = color
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Always square. Unless both sides are EXACTLY, the side is capped at 200 px: AT_MOST
        // 300x500 gives 200x200, while EXACTLY 300x500 gives 300x300.
        val sizeSpec = when {
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY -> minOf(width, height)
            else -> minOf(minOf(width, height), 200)
        }
        setMeasuredDimension(sizeSpec, sizeSpec)
    }

    override fun onDraw(canvas: Canvas) {
        // Paints and bounds are built lazily here because they depend on width and height, which
        // are known only after layout.
        ensurePaints()
        ensureBounds()
        canvas.drawFilter = drawFilter
        val scale = scale
        canvas.scale(scale, scale, this.centerX.toFloat(), this.centerY.toFloat())
        drawRing(canvas)
        when (loadingState) {
            STATE_IDLE -> {
                drawIdleState(canvas)
            }
            STATE_LOADING -> {
                drawArcs(canvas, pitch)
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Existing animators are started. After stopAnimators they are null, so they are rebuilt
        // here while the view is still loading.
        if (visibility == View.VISIBLE) {
            if (loadingState == STATE_LOADING && rotateAnimator == null) createAnimators() else startAnimators()
        } else {
            stopAnimators()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The cached bounds and paints were scaled to the old size. Nulling them makes onDraw
        // rebuild them.
        outerBounds = null
        arcBounds = null
        ringPitch = null
        pitch = null
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // The ring paint's shader is cut from the drawable, so it is rebuilt on the next draw.
        ringPitch = null
        super.setImageDrawable(drawable)
    }

    private fun ensurePaints() {
        if (ringPitch == null) {
            ringPitch = defaultPaint
        }
        if (pitch == null) {
            pitch = trackDefaultPaint
        }
    }

    private fun ensureBounds() {
        if (outerBounds == null) {
            // Left and top use width and bottom uses height; these agree only because onMeasure
            // keeps the view square. Width 200 gives 25..175.
            outerBounds = RectF((width * (1 - ringScale)), (width * (1 - ringScale)), (width * ringScale), (height * ringScale))
        }
        if (arcBounds == null) {
            // Same inset as drawInnerCircle: width 200 gives 20..180.
            arcBounds = RectF((width * (1 - 0.9f)), (width * (1 - 0.9f)), (width * 0.9f), (height * 0.9f))
        }
    }

    private val centerX: Int
        get() = width / 2

    private val centerY: Int
        get() = height / 2

    private var spinAngle = 0f

    private var sweepAngle = 0f

    private var rotateAnimator: ValueAnimator? = null
    private var sweepAnimator: ValueAnimator? = null
    private var ringPitch: Paint? = null
    private var pitch: Paint? = null
    private var outerBounds: RectF? = null
    private var arcBounds: RectF? = null
    private var loadingState = STATE_IDLE
    private var rotateDuration = 6000
    private var sweepDuration = 6000
    private val ringScale = 0.875f

    // Flipped on every repeat of the sweep animation
    private var reverse = true
    private fun createAnimators() {
        stopAnimators()
        // Linear 0..360 over 6 s, repeating forever. The 180 midpoint does not change the speed.
        rotateAnimator = ValueAnimator.ofFloat(0f, 180f, 360f)
        rotateAnimator?.addUpdateListener { valueAnimator ->
            spinAngle = valueAnimator.animatedValue as Float
            postInvalidate()
        }
        rotateAnimator?.interpolator = LinearInterpolator()
        rotateAnimator?.duration = rotateDuration.toLong()
        rotateAnimator?.repeatCount = repeatCount
        sweepAnimator = ValueAnimator.ofFloat(0f, 360f)
        sweepAnimator?.interpolator = LinearInterpolator()
        sweepAnimator?.duration = sweepDuration.toLong()
        sweepAnimator?.repeatCount = repeatCount
        sweepAnimator?.addUpdateListener { valueAnimator ->
            sweepAngle = if (reverse) valueAnimator.animatedValue as Float else valueAnimator.animatedValue as Float - 360f
            postInvalidate()
        }
        sweepAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {
                reverse = !reverse
            }
        })
        startAnimators()
    }

    private fun drawRing(canvas: Canvas) {
        canvas.drawOval(outerBounds!!, ringPitch!!)
    }

    /**
     * Draws the arc segments of the spinning track.
     * @param canvas canvas
     * @param paint paint
     */
    private fun drawArcs(canvas: Canvas, paint: Paint?) {
        canvas.rotate(spinAngle, centerX.toFloat(), centerY.toFloat())
        // Fixed 12° offset on top of the spin.
        canvas.rotate(12f, centerX.toFloat(), centerY.toFloat())
        if (sweepAngle >= 0) {
            // Head: up to five short arcs, 12° apart, trailing sweepAngle and 8° to 12° long. The
            // loop stops once the offset would pass angle 0.
            for (index in 0..4) {
                val multiple = index * 12f
                if (multiple > sweepAngle) break
                canvas.drawArc(arcBounds!!, sweepAngle - multiple, (8 + index).toFloat(), false, paint)
            }
            // Solid body from 0 up to 48° behind the head, drawn only when there is room.
            if (sweepAngle > 48) canvas.drawArc(arcBounds!!, 0f, sweepAngle - 48, false, paint)
            // Tail dashes every 12° down from 348°, each 0.2° shorter than the last. The first
            // length shrinks as the sweep grows: sweepAngle 180 gives 4, so dashes of 3.8°, 3.6°,
            // and so on.
            var surplus: Float = 8 * (360 - sweepAngle) / 360
            var angle = 360f
            while (surplus > 0 && angle > 12) {
                surplus -= 0.2f
                angle -= 12f
                canvas.drawArc(arcBounds!!, angle, surplus, false, paint)
            }
        } else {
            // Solid arc from 360 + sweepAngle to 360, which is -sweepAngle degrees long.
            canvas.drawArc(arcBounds!!, 360f + sweepAngle, 360f - (360f + sweepAngle), false, paint)
            // Dashes below the solid arc start 7.8° long and lose 0.2° each, until the angle
            // reaches 12°.
            var surplus = 8f
            var angle = 360f + sweepAngle
            while (angle > 12) {
                surplus -= 0.2f
                angle -= 12f
                canvas.drawArc(arcBounds!!, angle, surplus, false, paint)
            }
        }
    }

    private fun startAnimators() {
        rotateAnimator?.start()
        sweepAnimator?.start()
    }

    private fun stopAnimators() {
        // end() jumps each animator to its final value. The references are then dropped, so only
        // createAnimators builds new ones.
        rotateAnimator?.end()
        sweepAnimator?.end()
        rotateAnimator = null
        sweepAnimator = null
    }

    private fun setPaintStroke(paint: Paint) {
        paint.style = Paint.Style.STROKE
        // Stroke is 2.5% of the height: 200 px gives 5 px.
        paint.strokeWidth = 0.025f * height
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // The drawable's own bitmap is returned, not a copy.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Other drawables are rendered at their intrinsic size, or the view size when they have
        // none, kept positive because Bitmap.createBitmap rejects zero or negative sizes. RGB_565
        // keeps no alpha.
        val w = (drawable.intrinsicWidth.takeIf { it > 0 } ?: width).coerceAtLeast(1)
        val h = (drawable.intrinsicHeight.takeIf { it > 0 } ?: height).coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawFilter = drawFilter
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Paint of image
     */
    private val defaultPaint: Paint
        get() {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            val drawable = drawable
            val matrix = Matrix()
            // Without a drawable, the ring is drawn with a plain paint in Paint's default colour.
            drawable ?: return paint
            val bitmap = drawableToBitmap(drawable)
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val bmSize = min(bitmap.width, bitmap.height)
            // Centre-crop: the shorter bitmap side is scaled to the view width and the longer side
            // is centred. A 400x200 bitmap in a 100 px view scales by 0.5 to 200x100 and shifts
            // left by 50.
            val scale: Float = width.toFloat() / bmSize * 1.0f
            matrix.setScale(scale, scale)
            if (bitmap.width > bitmap.height) {
                matrix.postTranslate(-(bitmap.width * scale - width) / 2, 0f)
            } else {
                matrix.postTranslate(0f, -(bitmap.height * scale - height) / 2)
            }
            shader.setLocalMatrix(matrix)
            paint.shader = shader
            return paint
        }

    private val trackDefaultPaint: Paint
        get() {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true

            // The gradient ends at 0.9 * width * 312 / 360 (156 px at width 200) and clamps to the
            // end colour beyond it. It lives in canvas coordinates, so it turns with the rotated
            // arcs.
            paint.shader = LinearGradient(
                0f, 0f, width * 0.9f * 312 / 360, height * 0.025f, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP
            )
            setPaintStroke(paint)
            return paint
        }
    @ColorInt
    private var gradientStartColor = ResourceUtils.getColor(R.color.common_base_color)
    @ColorInt
    private var gradientEndColor = ResourceUtils.getColor(R.color.common_base_color)

    private fun drawInnerCircle(canvas: Canvas, paint: Paint) {
        canvas.drawOval(RectF((width * (1 - 0.9f)), (width * (1 - 0.9f)), (width * 0.9f), (height * 0.9f)), paint)
    }

    private var scale = 1.0f
    private var repeatCount = ValueAnimator.INFINITE
    /**
     * Adds bitmap filtering to everything drawn through a canvas that uses this filter.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
    @ColorInt
    private var solidColor = ResourceUtils.getColor(R.color.common_base_color)

    private fun drawIdleState(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.color = solidColor
        setPaintStroke(paint)
        drawInnerCircle(canvas, paint)
    }

    companion object {
        private const val STATE_IDLE = -1
        private const val STATE_LOADING = 0
    }
}
