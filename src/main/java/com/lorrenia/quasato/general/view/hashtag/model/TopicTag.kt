package com.lorrenia.quasato.general.view.hashtag.model

/** A topic in a text: the page it opens and the topic's id. */
class TopicTag(val actionUrl: String?, val tagId: String?)
