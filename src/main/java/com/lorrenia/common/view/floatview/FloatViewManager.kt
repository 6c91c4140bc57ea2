package com.lorrenia.common.view.floatview

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * Places the floating view over the screen that the user sees (in that screen's content, so no system
 * permission is needed) and carries it from screen to screen as they start. While disabled it shows nothing.
 */
object FloatViewManager {

    private var listener: FloatViewListener? = null
    private var floatView: FloatViewBase? = null
    private var activityRef: WeakReference<Activity>? = null
    private var enabled = true

    /** Whether the floating view is on the screen now. */
    @JvmStatic
    val isShowing: Boolean
        get() = floatView?.parent != null

    fun setListener(listener: FloatViewListener?) {
        this.listener = listener
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) detach()
    }

    /** Shows [view] over the current screen. */
    fun show(view: FloatViewBase) {
        if (floatView !== view) {
            detach()
            floatView = view
        }
        if (!enabled) return
        val wasShowing = isShowing
        activityRef?.get()?.let { attachTo(it) }
        if (!wasShowing && isShowing) listener?.onShow(view)
    }

    /** Takes the floating view away. */
    fun dismiss() {
        detach()
        floatView = null
    }

    /** Asks for the floating view to close: the listener decides, [pause] telling whether playback stops too. */
    @JvmStatic
    fun closeViewFlow(pause: Boolean) {
        val view = floatView ?: return
        listener?.onDismiss(view, pause) ?: dismiss()
    }

    fun onActivityStart(activity: Activity) {
        activityRef = WeakReference(activity)
        if (floatView != null && enabled) attachTo(activity)
    }

    fun onActivityStop(activity: Activity) {
        val view = floatView ?: return
        if ((view.parent as? View)?.context === activity) detach()
        if (activityRef?.get() === activity) activityRef = null
    }

    internal fun notifyClick(view: FloatView) = listener?.onClick(view)
    internal fun notifyDragBegin(view: FloatView) = listener?.onDragBegin(view)
    internal fun notifyMove(view: FloatView) = listener?.onMove(view)
    internal fun notifyRelease(view: FloatView) = listener?.onRelease(view)
    internal fun notifyDragEnd(view: FloatView) {
        listener?.onDragEnd(view)
        listener?.onCollapse(view)
    }

    private fun attachTo(activity: Activity) {
        val view = floatView ?: return
        if (activity.isFinishing) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (view.parent === content) return
        detach()
        content.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.BOTTOM))
    }

    private fun detach() {
        val view = floatView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
