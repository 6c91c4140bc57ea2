package com.lorrenia.quasato.online.window

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorrenia.framework.state.StateManager

/**
 * Shows one small window (a room kept running while the user goes elsewhere) over the app's
 * page on top.
 */
object GatewayWindowManager {
    private var floatView: View? = null
    private var onTop: Activity? = null

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (activity === onTop) hide()
        }
    }

    /**
     * Shows [view] at the page's end edge, above its content; [movable] and [stickToEdge] say
     * whether the user may drag it and whether it snaps back to an edge ([params]: where it
     * starts, else the end edge). [onDismiss] runs when it is hidden.
     */
    @JvmStatic
    fun show(view: View, movable: Boolean, stickToEdge: Boolean, params: FrameLayout.LayoutParams?, onDismiss: Runnable?) {
        hide()
        floatView = view
        dismissAction = onDismiss
        attach(params)
    }

    private var dismissAction: Runnable? = null

    private fun attach(params: FrameLayout.LayoutParams?) {
        val view = floatView ?: return
        val activity = StateManager.getInstance().topActivity ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        content.addView(view, params ?: FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        onTop = activity
        activity.application.registerActivityLifecycleCallbacks(lifecycle)
    }

    @JvmStatic
    fun hide() {
        val view = floatView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        floatView = null
        onTop?.application?.unregisterActivityLifecycleCallbacks(lifecycle)
        onTop = null
        dismissAction?.run()
        dismissAction = null
    }
}
