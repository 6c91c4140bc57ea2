/*
 * Builds BgmViewModel instances bound to one tweet, for ViewModelProvider.
 */
package com.lorrenia.quasato.newdetail.playback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorrenia.quasato.general.bean.tweet.TweetBean

class BgmViewModelFactory(private val tweet: TweetBean?) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Always builds a BgmViewModel for the stored tweet and casts it to the requested type.
        return BgmViewModel(tweet) as T
    }
}
