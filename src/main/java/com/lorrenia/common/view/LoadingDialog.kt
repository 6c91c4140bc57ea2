package com.lorrenia.common.view

import android.app.Activity
import android.content.Context

/**
 * A screen's loading dialog, made on the first show (so it may be created with the screen, before the
 * screen has a window) and gone with [release].
 */
class LoadingDialog(private val context: Context?) {

    private var dialog: com.lorrenia.common.view.dialog.LoadingDialog? = null
    private var cancelable = true

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        dialog?.setCancelable(cancelable)
    }

    /** Shows the dialog; [cancelable] lets the back key close it, [canceledOnTouchOutside] a touch beside it. */
    @JvmOverloads
    fun show(cancelable: Boolean = this.cancelable, canceledOnTouchOutside: Boolean = false) {
        val ctx = context ?: return
        if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) return
        val d = dialog ?: com.lorrenia.common.view.dialog.LoadingDialog(ctx).also { dialog = it }
        this.cancelable = cancelable
        d.setCancelable(cancelable)
        d.setCanceledOnTouchOutside(canceledOnTouchOutside)
        if (!d.isShowing) d.show()
    }

    @JvmOverloads
    fun showLoading(cancelable: Boolean = this.cancelable) = show(cancelable)

    fun showProgress() = show()

    fun dismiss() {
        val d = dialog ?: return
        val ctx = context
        if (d.isShowing && !(ctx is Activity && ctx.isDestroyed)) d.dismiss()
    }

    fun hideLoading() = dismiss()

    fun dismissLoading() = dismiss()

    fun hideProgress() = dismiss()

    /** Closes the dialog and lets it go; a later show makes a new one. */
    fun release() {
        dismiss()
        dialog = null
    }
}
