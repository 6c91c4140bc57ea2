/*
 * Lays its children out by centre points held in its own LayoutParams, and moves, turns and scales
 * them from touch. onTouchEvent keeps per-gesture state in its fields: the down point and last
 * point for dragging, and the span, angle, scale and rotation at the second finger's down for
 * two-finger gestures. Dragging changes a child's centre and lays it out again; turning and
 * scaling set the view's own rotation and scale, which layout leaves alone. The picked sticker is
 * kept in activeChild through setActivate, which also brings it to the front so hit tests find it
 * first.
 */
package com.quasato.lorrenia.capturelib.sticker

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Holds the text stickers laid over a video cover. Each child sits with its centre at its layout
 * params' x and y (the middle of the layout until placed). One finger picks a sticker and drags it;
 * two fingers turn and scale the picked one; a tap on the picked sticker is handed to the mutual
 * listener (to edit its text, say).
 */
class StickerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /** Told when the picked sticker is tapped again; true when it took the tap. */
    interface OnMutualListener {
        fun onMutual(parent: StickerLayout, child: View): Boolean
    }

    /** Where a sticker's centre lies in the layout, in px; below 0 until it has been placed. */
    class LayoutParams : ViewGroup.LayoutParams {
        var x: Float = -1f
        var y: Float = -1f

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    private var mutualListener: OnMutualListener? = null
    private var activeChild: View? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val hitRect = Rect()

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false
    /**
     * Whether the down landed on the sticker that was already picked; only then can the gesture
     * count as a tap.
     */
    private var tappedActive = false
    private var startSpan = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f

    fun setOnMutualListener(listener: OnMutualListener?) {
        mutualListener = listener
    }

    /** Picks child (null: none); the picked sticker shows as selected. */
    fun setActivate(child: View?) {
        activeChild?.isSelected = false
        activeChild = child
        child?.isSelected = true
        child?.bringToFront()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Children may be as large as the layout but no larger; the layout itself takes the full
        // size it is offered, whatever the mode.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                child.measure(
                    getChildMeasureSpec(childWidthSpec, 0, child.layoutParams.width),
                    getChildMeasureSpec(childHeightSpec, 0, child.layoutParams.height)
                )
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            // A child never placed is centred when first laid out, and its params keep that point
            // from then on.
            if (lp.x < 0) lp.x = (r - l) / 2f
            if (lp.y < 0) lp.y = (b - t) / 2f
            // A centre at x 540 with a child 200 wide puts its left edge at 440 and its right edge
            // at 640.
            val left = (lp.x - child.measuredWidth / 2f).toInt()
            val top = (lp.y - child.measuredHeight / 2f).toInt()
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val child = findChildAt(event.x, event.y) ?: run {
                    setActivate(null)
                    // Returning false on a down that misses every sticker lets the rest of that
                    // gesture go to views beneath. A hit returns true, so the moves and the up
                    // arrive here.
                    return false
                }
                tappedActive = child == activeChild
                setActivate(child)
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moved = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val child = activeChild ?: return true
                if (event.pointerCount >= 2) {
                    startSpan = span(event)
                    startAngle = angle(event)
                    startScale = child.scaleX
                    startRotation = child.rotation
                    // Set so that lifting the fingers after a two-finger gesture is not taken for
                    // a tap.
                    moved = true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val child = activeChild ?: return true
                if (event.pointerCount >= 2) {
                    if (startSpan > 0f) {
                        // Scale follows the finger spread from the second finger's down: a start
                        // of 1 with the span growing from 200 to 300 gives 1.5. The result is held
                        // between 0.3 and 4.
                        val scale = (startScale * span(event) / startSpan).coerceIn(MIN_SCALE, MAX_SCALE)
                        child.scaleX = scale
                        child.scaleY = scale
                    }
                    // Angles are in degrees, from atan2 of the line between the two fingers, so
                    // turning that line by 30 degrees turns the sticker by the same.
                    child.rotation = startRotation + angle(event) - startAngle
                } else {
                    // A drag starts only once the finger has gone further than the touch slop from
                    // where it came down, so a small wobble stays a tap.
                    if (!moved && hypot(event.x - downX, event.y - downY) > touchSlop) moved = true
                    if (moved) {
                        val lp = child.layoutParams as LayoutParams
                        // Only the centre is held inside the layout, so part of a sticker can
                        // still hang past its edge.
                        lp.x = (lp.x + event.x - lastX).coerceIn(0f, width.toFloat())
                        lp.y = (lp.y + event.y - lastY).coerceIn(0f, height.toFloat())
                        // Setting the params again asks for a new layout, where onLayout places
                        // the child by the moved centre.
                        child.layoutParams = lp
                    }
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger left on the screen carries on dragging from where it is.
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining)
                lastY = event.getY(remaining)
            }
            MotionEvent.ACTION_UP -> {
                val child = activeChild
                if (!moved && tappedActive && child != null) {
                    mutualListener?.onMutual(this, child)
                }
            }
        }
        return true
    }

    private fun findChildAt(x: Float, y: Float): View? {
        // Searched from the last child, the one drawn on top, so overlapping stickers yield the
        // uppermost.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child.visibility != View.VISIBLE) continue
            child.getHitRect(hitRect)
            if (hitRect.contains(x.toInt(), y.toInt())) return child
        }
        return null
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    private fun angle(event: MotionEvent): Float =
        Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams = LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    companion object {
        private const val MIN_SCALE = 0.3f
        private const val MAX_SCALE = 4f
    }
}
