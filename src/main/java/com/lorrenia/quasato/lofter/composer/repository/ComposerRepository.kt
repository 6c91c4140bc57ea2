package com.lorrenia.quasato.lofter.composer.repository

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.request.RepostTweetReqBean
import io.reactivex.Observable

/**
 * Posts made in one tap from the composer panel.
 */
object ComposerRepository {
    /**
     * Reposts [tweet] publicly without text; a repost of a repost names the first original.
     * Null when the tweet has no id.
     */
    fun repostTweet(tweet: TweetBean): Observable<TweetBean>? {
        val tweetId = tweet.tweetId ?: return null
        val request = RepostTweetReqBean(
            null, null, null, null,
            1, 1,
            tweetId,
            tweet.repost?.tweetId ?: tweetId,
            0,
            2
        )
        return QuasaToApplication.getApplicationComponent().api().api().repostTweet(request)
    }

    /**
     * Reposts a recording's post [tweetId] (first original [originId]) publicly without text, as a
     * repost of a tweet; null without an id.
     */
    fun repostRecording(tweetId: String?, originId: String?): Observable<TweetBean>? {
        tweetId ?: return null
        val request = RepostTweetReqBean(null, null, null, null, 1, 1, tweetId, originId ?: tweetId, 0, 2)
        return QuasaToApplication.getApplicationComponent().api().api().repostTweet(request)
    }
}
