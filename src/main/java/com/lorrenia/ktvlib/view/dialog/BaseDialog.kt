/*
 * Base for dialogs that build a new AlertDialog on every show call. The content comes from a
 * layout resource or from a view built by the subclass, and it is handed to bindView before the
 * dialog appears. The activity reference is cleared when the dialog dismisses, or when dismiss is
 * called while nothing is showing. After that, show returns early until setActivity supplies a new
 * activity. Subclasses choose the theme, cancel behaviour and content through the open hooks.
 */
package com.lorrenia.ktvlib.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.keyboard.KeyboardUtils

/**
 *  Dialog基础类
 */
abstract class BaseDialog(activity: Activity?) : DialogInterface.OnDismissListener {
    private var dialog: AlertDialog? = null
    private var activity: Activity? = activity

    open fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    open fun getActivity(): Activity? {
        return activity
    }

    open fun getStyleResId(): Int {
        return 0
    }

    open fun show() {
        val activity = getActivity()
        // Returns without showing when there is no activity or the activity is already destroyed.
        if (activity == null || ActivityHelper.checker.isActivityDestroyed(activity)) return
        val styleId = getStyleResId()
        // A style id of 0 means no theme override, so the builder's default theme is used.
        dialog = if (styleId != 0) AlertDialog.Builder(activity, styleId).create() else
            AlertDialog.Builder(activity).create()
        dialog?.setOnDismissListener(this@BaseDialog)
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        dialog?.setCancelable(isCancelable())

        // A positive layout id takes priority. createView is consulted only when the id is 0 or
        // negative.
        val view: View? = if (getLayoutResId() > 0) {
            View.inflate(activity, getLayoutResId(), null)
        } else {
            createView()
        }
        // The new dialog has not been shown yet, so dismiss takes its not-showing branch and only
        // clears the activity.
        if (view == null) {
            dismiss()
            return
        }

        dialog?.setView(view)
        // bindView runs before show, so subclasses can fill in the views before they become
        // visible.
        bindView(view)
        dialog?.show()
        trackDialogShow()
    }

    @CallSuper
    open fun trackDialogShow() {
        KeyboardUtils.hideKeyboard(getActivity())
    }

    /**
     * Dropping the dialog reference makes isDialogShowing report false afterwards.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (getActivity() != null) {
            setActivity(null)
        }
        this.dialog = null
    }

    fun dismiss() {
        if (isDialogShowing()) {
            dialog!!.dismiss()
        } else {
            if (getActivity() != null) {
                setActivity(null)
            }
        }
    }

    open fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    open fun isCancelable(): Boolean {
        return true
    }

    fun isDialogShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    open fun createView(): View? {
        return null
    }

    abstract fun bindView(view: View)
}
