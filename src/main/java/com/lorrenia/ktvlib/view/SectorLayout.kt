/*
 * Draws a pie of count equal wedges colored cyclically from colors and centers each child on its
 * wedge's bisector, turned to face outward. It can also spin the whole view so that a chosen wedge
 * stops under a pointer angle. The count setter derives sweepAngle, and onSizeChanged sets
 * arcBounds and the pivot; measuring, layout, drawing and spinning all read these.
 */
package com.lorrenia.ktvlib.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.lorrenia.ktvlib.R
import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 扇形排列的轮盘布局容器, 支持不同颜色的轮盘块配置和子项的旋转和排列
 */
class SectorLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, i: Int = 0) : ViewGroup(context, attributeSet, i) {

    /**
     * Kept at 360/count by the count setter: 2 wedges give 180, and 8 give 45.
     */
    private var sweepAngle: Float = 180f
    private val arcBounds = RectF()

    private val paint: Paint = Paint()
    private var radius: Float = 0f

    /**
     * Canvas degrees, clockwise from 3 o'clock; -90 starts the first wedge at the top.
     */
    var startAngle: Int by Delegates.observable(-90) { _, _, new ->
        requestLayout()
    }

    var ratio: Float by Delegates.observable(0f) { _, _, new ->
        requestLayout()
    }

    // only positive counts are accepted
    var count: Int by object : ObservableProperty<Int>(1) {
        // Rejecting values below 1 keeps 360f / newValue finite; a rejected value leaves count
        // unchanged.
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int): Boolean = newValue > 0

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            sweepAngle = 360f / newValue
            requestLayout()
        }
    }

    var colors: IntArray by object : ObservableProperty<IntArray>(DEFAULT_COLORS) {
        override fun afterChange(property: KProperty<*>, oldValue: IntArray, newValue: IntArray) {
            postInvalidate()
        }
    }

    companion object {
        private val DEFAULT_COLORS = intArrayOf(0xff000000L.toInt(), 0xff808080L.toInt(), 0xffff0000L.toInt(),
                0xffff7f00L.toInt(), 0xffffff00L.toInt(), 0xFF00ff00L.toInt(), 0xff00ffffL.toInt(),
                0xff0000ffL.toInt(), 0xff8b00ffL.toInt())
    }

    init {
        // ViewGroups skip onDraw by default; without this no wedge is drawn.
        setWillNotDraw(false)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SectorLayout);
        this.ratio = typedArray.getFloat(R.styleable.SectorLayout_ratio, 0.5f)
        this.count = typedArray.getInt(R.styleable.SectorLayout_count, 2)
        val colorRes = typedArray.getResourceId(R.styleable.SectorLayout_colors, 0)
        if (colorRes > 0) {
            setColors(colorRes)
        }
        typedArray.recycle()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val sectorRadius = (Math.min(measuredWidth, measuredHeight) / 2).toFloat()
        val childWidth = sectorRadius * ratio
        // childHeight is the radius of a circle around the child's center that stays clear of the
        // wedge's straight edges, its outer arc and the center. Times 1.414 it becomes the side of
        // a square that fits that circle at any rotation. For 400px, ratio 0.5 and count 8, the
        // values are 200, 100 and sin 22.5° times 100, about 38, so children get at most 54px.
        val childHeight = Math.min(Math.sin(Math.toRadians(sweepAngle / 2.0)).toFloat() * childWidth, Math.min((sectorRadius - childWidth), childWidth))
        val childSize = (childHeight * 1.414).toInt()
        val sizeSpec = View.MeasureSpec.makeMeasureSpec(childSize, View.MeasureSpec.AT_MOST)
        measureChildren(sizeSpec, sizeSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val diameter = Math.min(w, h).toFloat()
        val offsetX = (w - diameter) / 2
        val offsetY = (h - diameter) / 2
        // The wedges use the largest centered square: 600x400 gives bounds 100,0 to 500,400. The
        // pivot at its center makes spins turn about the pie's middle.
        arcBounds.set(offsetX, offsetY, offsetX + diameter, offsetY + diameter)
        pivotX = arcBounds.centerX()
        pivotY = arcBounds.centerY()
        radius = (diameter / 2f) * ratio
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = getChildCount()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                // 在扇形的中线上再次缩小半径
                val radius = Math.min(measuredWidth, measuredHeight) / 2 * ratio
                // Child i sits in the middle of wedge i, counting GONE children, so a hidden child
                // leaves its wedge empty. With startAngle -90 and 4 wedges, child 0 is at -45 and
                // child 1 at 45.
                val angle = startAngle + sweepAngle * (i + 0.5)
                val x = arcBounds.centerX() + radius * Math.cos(Math.toRadians(angle))
                val y = arcBounds.centerY() + radius * Math.sin(Math.toRadians(angle))
                child.layout(x.toInt() - child.measuredWidth / 2, y.toInt() - child.measuredHeight / 2, x.toInt() + child.measuredWidth / 2, y.toInt() + child.measuredHeight / 2)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = colors.get(i % colors.size)
            val start = startAngle + i * sweepAngle
            canvas.drawArc(arcBounds, start, sweepAngle, true, paint)
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val pos = indexOfChild(child)
        val count = canvas.save()
        // Adding 90 turns the child's top toward the rim along its bisector. Only drawing is
        // rotated; touches still use the unrotated box.
        canvas.rotate(startAngle + 90 + sweepAngle * (pos + 0.5f),
                ((child.left + child.right) / 2).toFloat(),
                ((child.top + child.bottom) / 2).toFloat())
        val re = super.drawChild(canvas, child, drawingTime)
        canvas.restoreToCount(count)
        return re
    }

    fun setColors(colorsRes: Int) {
        val typedArray = resources.obtainTypedArray(colorsRes)
        val count = typedArray.length()
        if (count > 0) {
            val colors = IntArray(count)
            for (i in 0..count - 1) {
                // Entries that are not colors fall back to the default at the same index modulo
                // nine; an empty array changes nothing.
                colors[i] = typedArray.getColor(i, DEFAULT_COLORS[i % DEFAULT_COLORS.size])
            }
            this.colors = colors
        }
        typedArray.recycle()
    }

    fun spinToIndex(during: Long, turns: Int, index: Int, offset: Int = -90) {
        // An index outside 0 until count starts no animation.
        if (index >= 0 && index < count) {
            val baseOffset = sweepAngle * (0.1 + Math.random() * 0.8).toFloat()
            // The end angle leaves wedge index spanning offset-b to offset-b+sweepAngle, where b
            // is a random 10 to 90 percent of a wedge, so the pointer at offset lands inside it,
            // away from the edges. With count 4, startAngle -90, offset -90, turns 3 and index 1,
            // the end is 1350-b and wedge 1 stops at -90-b to -b. Since the animation starts at 0,
            // an already rotated view restarts from 0.
            val r = ValueAnimator.ofFloat(0F, turns * 360 + sweepAngle * (count - index) + -startAngle + offset + -baseOffset)
            r.interpolator = DecelerateInterpolator(1.5f)
            r.duration = during
            r.addUpdateListener { rotation = it.animatedValue as Float }
            r.start()
        }
    }


    fun resetRotation() {
        rotation = 0f
    }

}
