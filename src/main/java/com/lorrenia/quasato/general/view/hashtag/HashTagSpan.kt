package com.lorrenia.quasato.general.view.hashtag

import android.view.View
import com.lorrenia.quasato.general.view.hashtag.model.HashTag

/**
 * A hashtag from hashtag markup (name and page); a click goes to the listener with the hashtag.
 */
class HashTagSpan(private val tag: HashTag, private val listener: HashTagStyle?, normalColor: Int, pressedColor: Int) :
    BaseHashtagSpan(normalColor, pressedColor) {

    override fun onClick(widget: View) {
        listener?.onHashTagClick(widget, tag)
    }

    /** What a click on a hashtag does. */
    interface HashTagStyle {
        fun onHashTagClick(view: View, hashTag: HashTag)
    }
}
