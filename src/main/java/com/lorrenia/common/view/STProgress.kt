/*
 * Shows an STLoadingView as a dialog on a transparent window background; show starts the spinner
 * before the dialog appears, and dismiss stops it before the dialog goes.
 */
package com.lorrenia.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * Blocking progress dialog: a loading indicator over the screen.
 */
class STProgress(context: Context) : Dialog(context) {

    private val loadingView = STLoadingView(context)

    init {
        setContentView(loadingView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Both cancel rules are set before showing, and they stay in force for later plain show calls.
     */
    fun show(cancelable: Boolean, canceledOnTouchOutside: Boolean) {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        show()
    }

    override fun show() {
        loadingView.startLoading()
        super.show()
    }

    override fun dismiss() {
        loadingView.stopLoading()
        super.dismiss()
    }
}
