package com.lorrenia.common.view.floatview

/**
 * What happens to the floating view: shown, dismissed (paused or not), tapped, dragged, released at a side.
 */
interface FloatViewListener {
    fun onShow(view: FloatView)
    fun onDismiss(view: FloatView, pause: Boolean)
    fun onClick(view: FloatView)
    fun onDragBegin(view: FloatView)
    fun onDragEnd(view: FloatView)
    fun onMove(view: FloatView)
    fun onRelease(view: FloatView)
    fun onCollapse(view: FloatView)
}
