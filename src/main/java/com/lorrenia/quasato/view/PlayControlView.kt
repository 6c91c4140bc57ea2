package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The play detail page's controls over the player (comment switch, quick shares). They hide
 * while the page's top bar shows, and come back when it goes.
 */
class PlayControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface OnControlListener {
        fun onCommentSwitch(open: Boolean)
        fun onShareWhatsApp()
        fun onShareFacebook()
        fun onCopyLink()
        fun onShareMore()
        fun onShareAnimation()
    }

    fun onTopBarShown(topBar: View?) {
        animate().alpha(0f).setDuration(150L).withEndAction { visibility = INVISIBLE }.start()
    }

    fun onTopBarHidden(topBar: View?) {
        visibility = VISIBLE
        animate().alpha(1f).setDuration(150L).start()
    }

    /** The page is leaving: no control animates any more. */
    fun onBackClicked() {
        animate().cancel()
    }
}
