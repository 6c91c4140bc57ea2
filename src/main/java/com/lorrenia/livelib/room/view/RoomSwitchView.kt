package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.lorrenia.quasato.live.manager.LiveManager
import kotlin.math.abs

/**
 * A page of the live room that the user drags up or down to go to the next or the previous live:
 * while it is dragged, the room's video ([setFollowDragView]) moves with the finger and the
 * preview of the live that comes in follows it (the next one from below, the previous one from
 * above); let go past a quarter of the page's height, the room switches ([switchRoom]), else all
 * goes back. While the user has applied for a video call the listener is asked first
 * ([RoomSwitchListener.onSwitchRequest]) and switches through [switchRoom] itself.
 */
open class RoomSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface RoomSwitchListener {
        fun onSwitchStart(view: RoomSwitchView, toNext: Boolean)

        fun onSwitchEnd(view: RoomSwitchView, toNext: Boolean)

        fun onSwitchRequest(view: RoomSwitchView, toNext: Boolean)
    }

    private var prevView: View? = null
    private var nextView: View? = null
    private var followView: View? = null
    private var listener: RoomSwitchListener? = null
    private var switchable = false
    private var dragging = false
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setPrevView(view: View?) {
        prevView = view
    }

    fun setNextView(view: View?) {
        nextView = view
    }

    fun setFollowDragView(view: View?) {
        followView = view
    }

    fun setRoomSwitchListener(listener: RoomSwitchListener?) {
        this.listener = listener
    }

    /** Whether there is a live to switch to; while not, a drag does nothing. */
    fun setSwitchable(switchable: Boolean) {
        this.switchable = switchable
        if (!switchable && dragging) {
            resetDrag(false)
        }
    }

    fun isDragging(): Boolean = dragging

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> if (switchable && abs(ev.y - downY) > touchSlop) {
                dragging = true
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                return switchable || super.onTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> if (switchable) {
                dragging = dragging || abs(ev.y - downY) > touchSlop
                if (dragging) moveBy(ev.y - downY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                val offset = ev.y - downY
                if (abs(offset) > height / 4f) requestSwitch(offset < 0) else resetDrag(true)
                return true
            }
        }
        return dragging || super.onTouchEvent(ev)
    }

    private fun moveBy(offset: Float) {
        followView?.translationY = offset
        val incoming = if (offset < 0) nextView else prevView
        val other = if (offset < 0) prevView else nextView
        other?.visibility = View.GONE
        incoming?.visibility = View.VISIBLE
        incoming?.translationY = if (offset < 0) height + offset else offset - height
    }

    private fun requestSwitch(toNext: Boolean) {
        resetDrag(false)
        if (LiveManager.isCallApplied()) {
            listener?.onSwitchRequest(this, toNext)
        } else {
            switchRoom(toNext)
        }
    }

    /** Goes to the next live ([toNext]) or the previous one. */
    fun switchRoom(toNext: Boolean) {
        listener?.onSwitchStart(this, toNext)
        hideSwitchPreview()
        listener?.onSwitchEnd(this, toNext)
    }

    /** Ends a drag: the video goes back to its place ([animate]: sliding) and the previews hide. */
    fun resetDrag(animate: Boolean) {
        dragging = false
        followView?.let { if (animate) it.animate().translationY(0f).start() else it.translationY = 0f }
        hideSwitchPreview()
    }

    fun hideSwitchPreview() {
        prevView?.visibility = View.GONE
        nextView?.visibility = View.GONE
    }

    open fun release() {
        listener = null
        prevView = null
        nextView = null
        followView = null
    }
}
