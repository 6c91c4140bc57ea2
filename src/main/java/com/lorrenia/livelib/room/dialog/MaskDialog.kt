/*
 * Base for dialogs that span the window width over a translucent black backdrop and close when the
 * area around their content is tapped. Subclasses give a layout through getLayoutId and may change
 * getGravity. The layout is inflated into a full-screen LinearLayout whose click listener closes
 * the dialog. The inflated root is made clickable so taps on the content stop there.
 */
package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.lorrenia.livelib.R

/**
 * 带Mask的Dialog
 */
abstract class MaskDialog(activity: Activity) : BaseDialog(activity) {

    override fun getThemeResId(): Int {
        return R.style.style_dialog_mask
    }

    override fun initWindow(window: Window) {
        val lp = WindowManager.LayoutParams()

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setWindowAnimations(R.style.live_room_mask_dialog)
        window.setBackgroundDrawableResource(R.color.black_40)
    }

    final override fun createContentView(inflater: LayoutInflater): View {
        val container = LinearLayout(activity)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // getGravity supplies the content's gravity inside the full-screen container, centred by
        // default.
        container.gravity = getGravity()
        container.setOnClickListener { dismissIfPossible() }
        inflater.inflate(getLayoutId(), container, true)
        // With attachToRoot true and an empty container, the inflated root is the container's only
        // child, at index 0.
        val child = container.getChildAt(0)
        child.isClickable = true
        return container
    }

    private fun dismissIfPossible() {
        // An outside tap dismisses only when both the cancelable and the canceled-on-touch-outside
        // flags hold.
        if (isCancelable() && isCanceledOnTouchOutside()) {
            dismiss()
        }
    }

    open fun getGravity(): Int {
        return Gravity.CENTER
    }
}
