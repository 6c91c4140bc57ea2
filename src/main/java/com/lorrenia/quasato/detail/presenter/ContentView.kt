/*
 * View contract for the content page: it supplies the tweet being shown and receives
 * recommendations and follow outcomes.
 */
package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.tweet.TweetBean

interface ContentView : MvpView {
    val tweetBean: TweetBean?
    fun showRecommendList(list: List<Any>)
    fun onFollowResult(result: String)
    fun onFollowSuccess()
}
