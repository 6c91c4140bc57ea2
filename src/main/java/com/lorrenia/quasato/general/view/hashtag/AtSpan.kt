package com.lorrenia.quasato.general.view.hashtag

import android.view.View
import com.lorrenia.quasato.general.view.hashtag.model.AtTag

/**
 * A mention ("@name") in a text; a click goes to the listener with the mentioned user.
 */
class AtSpan(private val tag: AtTag, private val listener: AtStyle?, normalColor: Int, pressedColor: Int) :
    BaseHashtagSpan(normalColor, pressedColor) {

    override fun onClick(widget: View) {
        listener?.onAtClick(widget, tag)
    }

    /** What a click on a mention does. */
    interface AtStyle {
        fun onAtClick(view: View, atTag: AtTag)
    }
}
