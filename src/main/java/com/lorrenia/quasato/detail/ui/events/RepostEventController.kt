/*
 * Builds one TopicAdapter when constructed and passes it to the base class. Each topic click from
 * that adapter is forwarded to whatever listener is set at the moment of the click.
 */
package com.lorrenia.quasato.detail.ui.events

import com.quavarex.lego.c_2
import com.lorrenia.quasato.detail.adapter.TopicAdapter

class RepostEventController : c_2() {
    init {
        with(TopicAdapter()) {
            setListener(object : TopicAdapter.OnTopicClickListener {
                override fun onTopicClick(id: Long, topicName: String) {
                    this@RepostEventController.listener?.onTopicClick(id, topicName)
                }
            })
            // Registers the topic component with the adapter
            this@RepostEventController.a(this)
        }
    }

    /**
     * Read on every click, so it can be set after construction; while it is null, clicks are
     * dropped.
     */
    var listener: TopicAdapter.OnTopicClickListener? = null
}
