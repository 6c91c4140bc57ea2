package com.lorrenia.quasato.event

import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.draft.TweetDraft

/**
 * 发布动态事件(针对不同action，要进不同的页面)
 *
 */
class TweetWithActionEvent(
        val tweet: TweetBean?,
        val action: TweetDraft?
)
