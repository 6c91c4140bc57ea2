/*
 * A clickable span that passes its LinkTag to a LinkClickListener when tapped. A click does
 * nothing unless both a tag and a listener are present.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.view.View
import com.lorrenia.quasato.general.view.hashtag.model.LinkTag

class LinkSpan : BaseHashtagSpan {
    @JvmField
    var tag: LinkTag? = null

    private var listener: LinkClickListener? = null

    constructor() : super(HashTagUtils.DEFAULT_NORMAL_COLOR, HashTagUtils.DEFAULT_PRESSED_COLOR)

    /**
     * spanIndex goes into the super slot that the no-arg constructor fills with the default
     * pressed color.
     */
    constructor(tag: LinkTag?, tagColorListener: LinkClickListener?, normalColor: Int, spanIndex: Int) : super(
            normalColor,
            spanIndex
    ) {
        this.tag = tag
        this.listener = tagColorListener
    }

    override fun onClick(widget: View) {
        if (listener != null && tag != null) listener?.onLinkClick(widget, tag!!)
    }

    interface LinkClickListener {
        fun onLinkClick(view: View, linkTag: LinkTag)
    }
}
