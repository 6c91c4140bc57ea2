/*
 * A clickable span that forwards each tap, along with its own text, to an optional listener, and
 * draws with the styling from BaseHashtagSpan.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.text.TextPaint
import android.view.View

/**
 * 可以做超鏈接點擊響應的普通Text Span
 * @param text Span的文本描述
 * @param listener 點擊回調
 *
 * @see BaseHashtagSpan
 * */
open class HashtagSpan @JvmOverloads constructor(private val text: String,
                       private val listener: HashtagClickListener?,
                       normalColor:Int = 0,
                       selectedColor:Int = 0,
                        bold:Boolean = false) : BaseHashtagSpan(normalColor, selectedColor,bold) {

    private var fakeBold = false

    interface HashtagClickListener {
        fun onClick(widget: View, text: String)
    }


    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Applied after super because the base class resets fake bold to false.
        ds.isFakeBoldText = fakeBold
    }

    override fun onClick(widget: View) {
        // With no listener set, a tap does nothing.
        listener?.onClick(widget, text)
    }


}
