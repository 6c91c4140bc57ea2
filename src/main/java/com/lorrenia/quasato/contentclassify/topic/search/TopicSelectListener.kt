/*
 * Callback that receives the content and ID of a selected topic.
 */
package com.lorrenia.quasato.contentclassify.topic.search

interface TopicSelectListener {
    fun onTopicSelected(topicContent: String, id: Long)
}
