package com.lorrenia.quasato.vocalinterface.event

/**
 * 声音动态删除事件: the ids of the deleted posts.
 */
class VocalTweetsDeletedEvent(val tweetIds: List<String>)
