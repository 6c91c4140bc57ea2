package com.lorrenia.quasato.tweet.sender

import android.content.Context
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.general.event.PostTweetEvent

/**
 * Tells the pages that show a post being sent (the feed's publish bar) of a post handed to the send
 * service: the event stays on the bus for a page that subscribes later.
 */
object TweetSender {

    fun sendEvent(context: Context, event: PostTweetEvent) {
        RxBus.getInstance().postSticky(event)
    }
}
