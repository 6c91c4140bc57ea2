package com.lorrenia.quasato.general.view.hashtag

import android.view.View

/**
 * A marked piece of text in its own colour (bold if asked); a click goes to the listener with the
 * page it opens.
 */
class TextSpan(
    private val actionUrl: String?,
    private val listener: TextClickListener?,
    normalColor: Int,
    pressedColor: Int,
    bold: Boolean
) : BaseHashtagSpan(normalColor, pressedColor, bold) {

    override fun onClick(widget: View) {
        listener?.onClick(widget, actionUrl)
    }

    interface TextClickListener {
        fun onClick(view: View, url: String?)
    }
}
