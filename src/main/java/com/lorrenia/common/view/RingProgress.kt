package com.lorrenia.common.view

import android.content.Context
import com.lorrenia.common.view.dialog.LoadingDialog

/**
 * The ring that turns over a screen while it waits for the server (signing in, say): [show] and [hide].
 */
class RingProgress(context: Context) : LoadingDialog(context) {
    init {
        setCancelable(false)
    }

    /** Closes the ring (the screen's wait is over). */
    override fun hide() = dismiss()
}
