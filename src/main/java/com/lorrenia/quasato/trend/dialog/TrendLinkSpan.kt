/*
 * A hashtag span drawn underlined in a fixed blue that forwards clicks to an optional listener;
 * with a null listener, clicks do nothing.
 */
package com.lorrenia.quasato.trend.dialog

import android.graphics.Color
import android.text.TextPaint
import android.view.View
import com.lorrenia.quasato.general.view.hashtag.BaseHashtagSpan

class TrendLinkSpan(private val listener: OnLinkClickListener?) : BaseHashtagSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = true
        ds.color = Color.parseColor("#FF366BA0")
    }

    override fun onClick(widget: View) {
        listener?.onLinkClick(widget)
    }

    interface OnLinkClickListener {
        fun onLinkClick(text: View)
    }
}
