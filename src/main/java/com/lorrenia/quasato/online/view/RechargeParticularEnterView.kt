package com.lorrenia.quasato.online.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The room's entry to a recharge offer. It shows nothing until an offer is bound; clear() drops
 * what it shows.
 */
class RechargeParticularEnterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun show(animate: Boolean) {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun clear() {
        removeAllViews()
        visibility = GONE
    }
}
