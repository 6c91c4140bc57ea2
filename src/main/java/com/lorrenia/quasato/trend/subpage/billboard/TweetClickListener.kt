/*
 * Callback that receives a clicked tweet together with its item's list position.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.quasato.general.bean.tweet.TweetBean

interface TweetClickListener {

    fun onTweetClicked(tweet: TweetBean, itemPosition: Int)
}
