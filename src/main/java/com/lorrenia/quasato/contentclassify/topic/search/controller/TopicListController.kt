/*
 * Builds one TopicAdapter, handed to a, whose clicks forward to this controller's listener; it is
 * read at click time, so it can be set after construction.
 */
package com.lorrenia.quasato.contentclassify.topic.search.controller

import com.quavarex.lego.c_2
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter

class TopicListController : c_2() {

    var listener: TopicAdapter.OnTopicClickListener? = null

    init {
        c(true)
        a(TopicAdapter().also {
            it.listener = object : TopicAdapter.OnTopicClickListener {
                override fun onTopicClick(topic: String, id: Long) {
                    listener?.onTopicClick(topic, id)
                }
            }
        })
    }
}
