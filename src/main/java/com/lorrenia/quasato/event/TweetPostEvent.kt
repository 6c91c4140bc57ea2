/*
 * Wraps a tweet and its draft and stamps each instance with a sequence number.
 */
package com.lorrenia.quasato.event

import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.draft.TweetDraft

/**
 * tweet发布事件
 *
 */
class TweetPostEvent(
        val tweet: TweetBean?,
        val action: TweetDraft?
) {

    private var position: Int = -1

    /**
     * The first instance gets 1, the next gets 2, and so on.
     */
    init {
        // 每个事件取一个递增的序号
        position = sequence
        sequence++
    }

    companion object {
        private var sequence = 1
    }
}
