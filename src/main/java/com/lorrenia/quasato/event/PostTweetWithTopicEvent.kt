package com.lorrenia.quasato.event

//用于处理通过话题发动态的事件
data class PostTweetWithTopicEvent(val topic: String)
