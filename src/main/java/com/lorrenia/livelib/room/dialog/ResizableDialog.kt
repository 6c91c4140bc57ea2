/*
 * Base for dialogs whose window size and placement come from overridable hooks. initWindow applies
 * dialogWidth and getDialogHeight, both wrap-content by default. Bottom sheets then get bottom
 * gravity with the bottom-dialog animation; other dialogs get centre gravity with the system
 * dialog animation. Every window gets a transparent background, and bottom sheets use theme id 0
 * instead of style_dialog.
 */
package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.livelib.R

/**
 * 自定义窗口大小的Dialog
 */
abstract class ResizableDialog(activity: Activity) : BaseDialog(activity) {
    override fun getThemeResId(): Int {
        val bs = isBottomSheet()
        return if (bs) 0 else R.style.style_dialog
    }

    override fun initWindow(window: Window) {
        val lp = WindowManager.LayoutParams()
        // The fresh LayoutParams' default size is logged before dialogWidth and getDialogHeight
        // replace it.
        val dw = lp.width
        val dh = lp.height
        Logger2.debug("live_dialog", "window default width:$dw height:$dh")
        lp.width = dialogWidth
        lp.height = getDialogHeight()
        Logger2.debug("live_dialog", "window config width:${lp.width} height:${lp.height}")
        window.attributes = lp
        if (isBottomSheet()) {
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.live_room_bottom_dialog)
        } else {
            window.setGravity(Gravity.CENTER)
            window.setWindowAnimations(android.R.style.Animation_Dialog)
        }
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Final and returning null, so subclasses cannot supply content through this hook.
     */
    final override fun createContentView(inflater: LayoutInflater): View? {
        return null
    }

    open val dialogWidth: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * 底部窗口标记
     * 从底部弹出窗口
     */
    open fun isBottomSheet(): Boolean {
        return false
    }
}
