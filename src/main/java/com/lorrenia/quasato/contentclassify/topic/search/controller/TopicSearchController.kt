/*
 * Builds a TopicAdapter and a CategoryAdapter, both handed to a in the init block. Topic clicks
 * forward to this controller's listener, read at click time. Category rows get no click handling
 * here.
 */
package com.lorrenia.quasato.contentclassify.topic.search.controller

import com.quavarex.lego.c_2
import com.lorrenia.quasato.contentclassify.topic.search.adapter.CategoryAdapter
import com.lorrenia.quasato.contentclassify.topic.search.adapter.TopicAdapter

class TopicSearchController : c_2() {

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
        a(CategoryAdapter())
    }
}
