/*
 * A clickable topic span that passes its TopicTag to a TopicClickListener when tapped. A click
 * does nothing when the tag or the listener is missing.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.view.View
import com.lorrenia.quasato.general.view.hashtag.model.TopicTag

/**
 * 话题Span
 */
class TopicSpan : BaseHashtagSpan {
    private var tag: TopicTag? = null
    private var listener: TopicClickListener? = null

    constructor() : super(HashTagUtils.DEFAULT_NORMAL_COLOR, HashTagUtils.DEFAULT_PRESSED_COLOR)

    /**
     * spanIndex goes into the super slot that the no-arg constructor fills with the default
     * pressed color.
     */
    constructor(tag: TopicTag?, tagColorListener: TopicClickListener?, normalColor: Int, spanIndex: Int) : super(normalColor, spanIndex) {
        this.tag = tag
        this.listener = tagColorListener
    }


    override fun onClick(widget: View) {
        if (listener != null && tag != null)
            listener?.onTopicClick(widget, tag!!)
    }

    interface TopicClickListener {
        fun onTopicClick(view: View, topicTag: TopicTag)
    }
}
